/*
 * Answers SIM and network queries on phones that may hold two SIM cards. Per-slot values come by
 * reflection through one of two paths: methods with a "Gemini" suffix on the TelephonyManager
 * itself, or same-named methods on an MSimTelephonyManager taken from the "phone_msim" system
 * service. Each public getter calls isDualSim(), returns slot 0's value if its SIM is ready, else
 * slot 1's, and otherwise falls back to the ordinary TelephonyManager call. In-service flags for
 * each slot are written by PhoneStateHandler on the main looper and read by isInService(), which
 * reports whether either slot is in service.
 */
package com.valriza;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.telephony.CellLocation;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.lang.reflect.Method;
import java.util.HashMap;

public final class DualSimTelephony {

    /**
     * Written only by PhoneStateHandler for slots 0 and 1. Both start false, so isInService() is
     * false until the first service-state message.
     */
    boolean inServiceSim1;
    boolean inServiceSim2;
    /**
     * Maps each registered handler to the what code it receives on every service-state update.
     * Keyed by handler, so registering one twice keeps a single entry; iterated by
     * PhoneStateHandler on the main looper.
     */
    final HashMap<Handler, Integer> listenerHandlers = new HashMap<Handler, Integer>();

    private final Context context;
    private final TelephonyManager telephonyManager;
    /**
     * Bound to the main looper, so flag updates and relays run on the main thread whichever thread
     * sends the message.
     */
    private final Handler handler = new PhoneStateHandler(this, Looper.getMainLooper());

    public DualSimTelephony(Context context) {
        this.context = context;
        this.telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    /**
     * Every handler gets what code 13; callers cannot choose another.
     */
    public final void registerHandler(Handler handler) {
        this.listenerHandlers.put(handler, 13);
    }

    public final void unregisterHandler(Handler handler) {
        this.listenerHandlers.remove(handler);
    }

    public final Handler getHandler() {
        return this.handler;
    }

    /**
     * True when TelephonyManager declares getDeviceIdGemini(int); a missing method makes the
     * lookup throw, which is caught as false. Probed anew on every call.
     */
    public static boolean isGeminiSupported() {
        try {
            Method method = TelephonyManager.class.getDeclaredMethod("getDeviceIdGemini", int.class);
            if (method != null) {
                return true;
            }
            return false;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * True only when MSimTelephonyManager loads, the "phone_msim" service yields an instance and
     * getDeviceId(0) on it returns non-null; any reflective failure counts as false.
     */
    public static boolean isMsimSupported(Context context) {
        try {
            Class msimTelephonyClass = Class.forName("android.telephony.MSimTelephonyManager");

            Object msimTelephonyManager = context.getSystemService("phone_msim");
            Method method = msimTelephonyClass.getMethod("getDeviceId", int.class);
            String deviceId = (String) method.invoke(msimTelephonyManager, 0);
            if (deviceId == null) {
                return false;
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Both slots need a non-empty device id. A single-slot device, or one where neither reflective
     * path works, is treated as single SIM.
     */
    public final boolean isDualSim() {
        if (TextUtils.isEmpty(getDeviceIdBySlot(0)) || TextUtils.isEmpty(getDeviceIdBySlot(1))) {
            return false;
        }
        return true;
    }

    /**
     * Shared by all public getters below: in dual mode the first ready slot wins, 0 before 1; when
     * no slot is ready, or the device is not dual, the default TelephonyManager value is returned.
     */
    public final String getDeviceId() {
        if (isDualSim()) {
            if (isSimReadyBySlot(0)) {
                return getDeviceIdBySlot(0);
            }
            if (isSimReadyBySlot(1)) {
                return getDeviceIdBySlot(1);
            }
        }
        return telephonyManager.getDeviceId();
    }

    /**
     * Gemini takes precedence when both probes succeed; a failure on either path yields null.
     */
    final String getDeviceIdBySlot(int slot) {
        if (isGeminiSupported()) {
            try {
                return (String) invokeSlotMethod("getDeviceIdGemini", slot);
            } catch (SimAccessException e) {
                return null;
            }
        } else if (isMsimSupported(context)) {
            try {
                return (String) invokeSlotMethod("getDeviceId", slot);
            } catch (Exception e) {
                return null;
            }
        }
        return null;
    }

    public final String getSubscriberId() {
        if (isDualSim()) {
            if (isSimReadyBySlot(0)) {
                return getSubscriberIdBySlot(0);
            }
            if (isSimReadyBySlot(1)) {
                return getSubscriberIdBySlot(1);
            }
        }
        return telephonyManager.getSubscriberId();
    }

    private String getSubscriberIdBySlot(int slot) {
        if (isGeminiSupported()) {
            try {
                return (String) invokeSlotMethod("getSubscriberIdGemini", slot);
            } catch (SimAccessException e) {
                return null;
            }
        } else if (isMsimSupported(context)) {
            try {
                return (String) invokeSlotMethod("getSubscriberId", slot);
            } catch (Exception e) {
                return null;
            }
        }
        return null;
    }

    public final String getSimOperator() {
        if (isDualSim()) {
            if (isSimReadyBySlot(0)) {
                return getSimOperatorBySlot(0);
            }
            if (isSimReadyBySlot(1)) {
                return getSimOperatorBySlot(1);
            }
        }
        return telephonyManager.getSimOperator();
    }

    private String getSimOperatorBySlot(int slot) {
        if (isGeminiSupported()) {
            try {
                return (String) invokeSlotMethod("getSimOperatorGemini", slot);
            } catch (SimAccessException e) {
                return null;
            }
        } else if (isMsimSupported(context)) {
            try {
                return (String) invokeSlotMethod("getSimOperator", slot);
            } catch (Exception e) {
                return null;
            }
        }
        return null;
    }

    /**
     * In dual mode only the per-slot states count. Otherwise the default SIM state must be
     * SIM_STATE_READY, so absent, locked or unknown cards give false.
     */
    public final boolean hasSim() {
        if (isDualSim()) {
            if (isSimReadyBySlot(0) || isSimReadyBySlot(1)) {
                return true;
            }
            return false;
        } else if (telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Errors on either path, including a non-numeric state, end as false.
     */
    final boolean isSimReadyBySlot(int slot) {
        if (isGeminiSupported()) {
            try {
                return checkSimState("getSimStateGemini", slot);
            } catch (SimAccessException e) {
                return false;
            }
        } else if (isMsimSupported(context)) {
            try {
                return checkSimState("getSimState", slot);
            } catch (Exception e) {
                return false;
            }
        }
        return false;
    }

    public final int getPhoneType() {
        if (isDualSim()) {
            if (isSimReadyBySlot(0)) {
                return getPhoneTypeBySlot(0);
            }
            if (isSimReadyBySlot(1)) {
                return getPhoneTypeBySlot(1);
            }
        }
        return telephonyManager.getPhoneType();
    }

    /**
     * On the MSim path invokeSlotMethod answers null on failure; unboxing that null throws, and
     * the catch turns it into -1.
     */
    private int getPhoneTypeBySlot(int slot) {
        if (isGeminiSupported()) {
            try {
                return (Integer) invokeSlotMethod("getPhoneTypeGemini", slot);
            } catch (SimAccessException e) {
                return -1;
            }
        } else if (isMsimSupported(context)) {
            try {
                return (Integer) invokeSlotMethod("getPhoneType", slot);
            } catch (Exception e) {
                return -1;
            }
        }
        return -1;
    }

    public final String getSimSerialNumber() {
        if (isDualSim()) {
            if (isSimReadyBySlot(0)) {
                return getSimSerialNumberBySlot(0);
            }
            if (isSimReadyBySlot(1)) {
                return getSimSerialNumberBySlot(1);
            }
        }
        return telephonyManager.getSimSerialNumber();
    }

    private String getSimSerialNumberBySlot(int slot) {
        if (isGeminiSupported()) {
            try {
                return (String) invokeSlotMethod("getSimSerialNumberGemini", slot);
            } catch (SimAccessException e) {
                return null;
            }
        } else if (isMsimSupported(context)) {
            try {
                return (String) invokeSlotMethod("getSimSerialNumber", slot);
            } catch (Exception e) {
                return null;
            }
        }
        return null;
    }

    public final boolean isRoaming() {
        if (isDualSim()) {
            if (isSimReadyBySlot(0)) {
                return isRoamingBySlot(0);
            }
            if (isSimReadyBySlot(1)) {
                return isRoamingBySlot(1);
            }
        }
        return telephonyManager.isNetworkRoaming();
    }

    /**
     * Same null-unboxing route as the phone type lookup, ending as false.
     */
    private boolean isRoamingBySlot(int slot) {
        if (isGeminiSupported()) {
            try {
                return (Boolean) invokeSlotMethod("isNetworkRoamingGemini", slot);
            } catch (SimAccessException e) {
                return false;
            }
        } else if (isMsimSupported(context)) {
            try {
                return (Boolean) invokeSlotMethod("isNetworkRoaming", slot);
            } catch (Exception e) {
                return false;
            }
        }
        return false;
    }

    public final String getSimCountryIso() {
        if (isDualSim()) {
            if (isSimReadyBySlot(0)) {
                return getSimCountryIsoBySlot(0);
            }
            if (isSimReadyBySlot(1)) {
                return getSimCountryIsoBySlot(1);
            }
        }
        return telephonyManager.getSimCountryIso();
    }

    private String getSimCountryIsoBySlot(int slot) {
        if (isGeminiSupported()) {
            try {
                return (String) invokeSlotMethod("getSimCountryIsoGemini", slot);
            } catch (SimAccessException e) {
                return null;
            }
        } else if (isMsimSupported(context)) {
            try {
                return (String) invokeSlotMethod("getSimCountryIso", slot);
            } catch (Exception e) {
                return null;
            }
        }
        return null;
    }

    public final CellLocation getCellLocation() {
        if (isDualSim()) {
            if (isSimReadyBySlot(0)) {
                return getCellLocationBySlot(0);
            }
            if (isSimReadyBySlot(1)) {
                return getCellLocationBySlot(1);
            }
        }
        return telephonyManager.getCellLocation();
    }

    private CellLocation getCellLocationBySlot(int slot) {
        if (isGeminiSupported()) {
            try {
                return (CellLocation) invokeSlotMethod("getCellLocationGemini", slot);
            } catch (SimAccessException e) {
                return null;
            }
        } else if (isMsimSupported(context)) {
            try {
                return (CellLocation) invokeSlotMethod("getCellLocation", slot);
            } catch (Exception e) {
                return null;
            }
        }
        return null;
    }

    public final boolean isInService() {
        LogTag.verbose("isInServiceSIM1: " + this.inServiceSim1 + ", isInServiceSIM2: " + this.inServiceSim2);
        if (!this.inServiceSim1 && !this.inServiceSim2) {
            return false;
        }
        return true;
    }

    /**
     * Calls a listen method taking a listener, an event value and a slot, found by name on the
     * TelephonyManager. Any failure, including a missing method, is rethrown as SimAccessException
     * carrying that name.
     */
    public final void listenPhoneState(String method, PhoneStateListener listener, int event, int slot) throws SimAccessException {
        try {
            Class telephonyClass = Class.forName(this.telephonyManager.getClass().getName());
            Method listen = telephonyClass.getMethod(method, PhoneStateListener.class, int.class, int.class);
            listen.invoke(this.telephonyManager, listener, event, slot);
        } catch (Exception e) {
            throw new SimAccessException(this, method);
        }
    }

    /**
     * MSim counterpart without a slot argument; failures are swallowed, so the caller cannot tell
     * whether the listener was registered.
     */
    public static void listenMsimPhoneState(Context context, String method, PhoneStateListener listener, int event) {
        try {
            Class msimTelephonyClass = Class.forName("android.telephony.MSimTelephonyManager");
            Object msimTelephonyManager = context.getSystemService("phone_msim");
            Method listenMsim = msimTelephonyClass.getMethod(method, PhoneStateListener.class, int.class);
            listenMsim.invoke(msimTelephonyManager, listener, event);
        } catch (Exception e) {
        }
    }

    // Calls a per-slot TelephonyManager (Gemini) or MSimTelephonyManager method by reflection.
    private Object invokeSlotMethod(String methodName, int slot) throws SimAccessException {
        // The two paths fail differently: a Gemini failure becomes SimAccessException, while an
        // MSim failure or support on neither path returns null. The method is looked up on the
        // TelephonyManager's runtime class, so public methods it inherits are found too.
        if (isGeminiSupported()) {
            try {
                Class telephonyClass = Class.forName(this.telephonyManager.getClass().getName());
                Method method = telephonyClass.getMethod(methodName, int.class);
                return method.invoke(this.telephonyManager, slot);
            } catch (Exception e) {
                throw new SimAccessException(this, methodName);
            }
        } else if (isMsimSupported(this.context)) {
            try {
                Class msimTelephonyClass = Class.forName("android.telephony.MSimTelephonyManager");
                Object msimTelephonyManager = this.context.getSystemService("phone_msim");
                Method method = msimTelephonyClass.getMethod(methodName, int.class);
                return method.invoke(msimTelephonyManager, slot);
            } catch (Exception e) {
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * Ready means the returned value, read through toString() as an integer, equals
     * SIM_STATE_READY; null means not ready. Any exception, such as a non-numeric value or a
     * Gemini failure, is logged and rethrown as SimAccessException, which isSimReadyBySlot turns
     * into false.
     */
    private boolean checkSimState(String methodName, int slot) throws SimAccessException {
        try {
            Object state = invokeSlotMethod(methodName, slot);
            if (state == null || Integer.parseInt(state.toString()) != TelephonyManager.SIM_STATE_READY) {
                return false;
            }
            return true;
        } catch (Exception e) {
            LogTag.error("getSIMStateBySlot error: " + e);
            throw new SimAccessException(this, methodName);
        }
    }
}
