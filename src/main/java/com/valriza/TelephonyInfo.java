package com.valriza;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.CellLocation;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.valriza.util.MediatekPlatformUtil;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.HashMap;

/**
 * Wraps TelephonyManager and, through reflection, the dual-SIM extensions of MediaTek
 * (TelephonyManagerEx or "Gemini" methods) and Qualcomm (MSimTelephonyManager). Each public getter
 * asks slot 0, then slot 1, then the default TelephonyManager.
 */
public class TelephonyInfo {

	private boolean inServiceSim1;
	private boolean inServiceSim2;

	private final Context mContext;
	private final TelephonyManager tm;

	// MediaTek:
	private Class<?> mTelephonyManagerEx;
	// Qualcomm:
	private Class<?> mMSimTelephonyManager;

	/**
	 * Maps each registered handler to the message code it is sent on every service-state change.
	 * Registering the same handler again replaces its code.
	 */
	private final HashMap<Handler, Integer> mHandlers = new HashMap<Handler, Integer>();

	public void registerHandler(Handler handler, int status) {
		mHandlers.put(handler, status);
	}

	public void unregisterHandler(Handler handler) {
		mHandlers.remove(handler);
	}

	private ConfigXmlParser parser = null;
	private static final String MTK_SUFFIX = "Gemini";
	public static final int REQUEST_SERVICE_STATE_CHANGED = 1;

	public Handler getHandler() {
		return handler;
	}

	/**
	 * Bound to the main looper, so the in-service flags are only written on the main thread.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper()) {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case REQUEST_SERVICE_STATE_CHANGED:
					// arg1 is the 0-based slot. obj must be a Boolean or the cast throws. Other
					// slot values change no flag but still notify the handlers.
					final int sim = msg.arg1;
					if (sim == 0) {
						inServiceSim1 = (Boolean) msg.obj;
					}
					if (sim == 1) {
						inServiceSim2 = (Boolean) msg.obj;
					}
					// Logging happens only in test mode. Any failure here is swallowed so the
					// forwarding below still runs.
					try {
						if (Boolean.parseBoolean(parser.getTestMode())) {
							if (isMultiSim()) { // Dual sim.
								LogTag.verbose("SIM1 in service: " + inServiceSim1
										+ ", SIM2 in service: " + inServiceSim2);
								LogTag.verbose("SIM1 ready: " + isSimReady(0)
										+ ", SIM2 ready: " + isSimReady(1));
							} else {
								LogTag.verbose("SIM in service: " + inServiceSim1);
								LogTag.verbose("SIM ready: " + isSimReady());
							}
						}
					} catch (Exception e) {
					}
					// Every handler is notified whichever slot changed; the message carries only
					// its code, no slot or state.
					for (Handler hd : mHandlers.keySet()) {
						hd.sendMessage(Message.obtain(hd, mHandlers.get(hd)));
					}
					break;
			}
		}
	};

	public TelephonyInfo(Context context) {
		mContext = context;
		tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

		// A missing class leaves the field null, and the platform checks rely on that null.
		try {
			mTelephonyManagerEx = Class.forName("com.mediatek.telephony.TelephonyManagerEx");
		} catch (ClassNotFoundException e) {
			// ClassNotFoundException is expected because not all mtk platform have this class
		}

		try {
			mMSimTelephonyManager = Class.forName("android.telephony.MSimTelephonyManager");
		} catch (ClassNotFoundException e) {
			// ClassNotFoundException is expected because not all qualcomm platform have this class
		}

		// The assets copy is tried first; if it cannot be opened, the parser is given the file
		// name instead.
		try {
			InputStream is = context.getResources().getAssets().open("test_config.xml");
			parser = new ConfigXmlParser(context, is);
		} catch (IOException e) {
			// Not in the assets: let the parser look the file up by name
			parser = new ConfigXmlParser(context, "test_config.xml");
		}
	}

	public boolean isMediatekPlatform() {
		if (mTelephonyManagerEx != null) {
			return true;
		}

		// fallback
		try {
			// Fallback: TelephonyManager must declare getDeviceIdGemini(int) and
			// MediatekPlatformUtil must agree. If the method is absent, getDeclaredMethod throws
			// and this returns false.
			Method getDefault = // check getDeviceIdGemini() is available
					TelephonyManager.class.getDeclaredMethod("getDeviceIdGemini", int.class);
			if (getDefault != null) {
				if (MediatekPlatformUtil.isMediatekPlatform()) {
					return true;
				} else {
					return false;
				}

			} else {
				return false;
			}
		} catch (Exception e) {
			return false;
		}
	}

	public boolean isQualcommPlatform(Context context) {
		// True only when MSimTelephonyManager was found in the constructor.
		if (mMSimTelephonyManager != null) {
			return true;
		} else {
			return false;
		}
	}


	/**
	 * Returns true when both SIM slots report a device ID.
	 */
	public boolean isMultiSim() {
		// Each call makes two reflective lookups. On neither platform getContentBySlot returns
		// null, so this is false and every getter uses the default TelephonyManager.
		if (TextUtils.isEmpty(getImei(0)) || TextUtils.isEmpty(getImei(1))) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Returns the unique device ID. For example, the IMEI for GSM phones.
	 * Return null if device ID is not available.
	 * <p/>
	 * <p>It automatically check and will return IMEI of legible SIM card
	 * on dual-sim device.
	 */
	public String getImei() {
		// Null and empty both count as missing. Slot 0 wins over slot 1, and both win over the
		// default manager.
		String imei = null;
		if (isMultiSim()) {
			imei = getImei(0);
			if (TextUtils.isEmpty(imei)) {
				imei = getImei(1);
			}
		}

		if (TextUtils.isEmpty(imei)) {
			if (tm != null) {
				imei = tm.getDeviceId();
			}
		}

		return imei;
	}

	/**
	 * Returns the unique device ID. For example, the IMEI for GSM phones.
	 * Return null if device ID is not available.
	 * <p/>
	 * <p>It gets IMEI from specific SIM card.
	 */
	String getImei(int slot) {
		try {
			return (String) getContentBySlot("getDeviceId", slot);
		} catch (GeminiMethodNotFoundException e) {
			return null;
		}
	}

	public String getImsi() {
		String imsi = null;
		if (isMultiSim()) {
			imsi = getImsi(0);
			if (TextUtils.isEmpty(imsi)) {
				imsi = getImsi(1);
			}
		}

		if (TextUtils.isEmpty(imsi)) {
			if (tm != null) {
				imsi = tm.getSubscriberId();
			}
		}

		return imsi;
	}

	String getImsi(int slot) {
		try {
			return (String) getContentBySlot("getSubscriberId", slot);
		} catch (GeminiMethodNotFoundException e) {
			return null;
		}
	}

	public String getSimOperator() {
		String ops = null;
		if (isMultiSim()) {
			// A slot's operator is read only when that slot's SIM is ready.
			if (isSimReady(0)) {
				ops = getSimOperator(0);
			}
			if (TextUtils.isEmpty(ops)) {
				if (isSimReady(1)) {
					ops = getSimOperator(1);
				}
			}
		}

		if (TextUtils.isEmpty(ops)) {
			if (tm != null) {
				ops = tm.getSimOperator();
			}
		}
		return ops;
	}

	String getSimOperator(int slot) {
		try {
			return (String) getContentBySlot("getSimOperator", slot);
		} catch (GeminiMethodNotFoundException e) {
			return null;
		}
	}

	/**
	 * Returns whether the SIM card in the device is ready.
	 * <p/>
	 * On dual-sim device, it will return true as long as
	 * either of the SIM card is ready.
	 */
	public boolean isSimReady() {
		boolean ready = false;
		if (isMultiSim()) {
			if (isSimReady(0) || isSimReady(1)) {
				ready = true;
			}
		}
		if (!ready) {
			if (tm != null) {
				if (tm.getSimState() == TelephonyManager.SIM_STATE_READY) {
					ready = true;
				}
			}
		}

		return ready;
	}

	/**
	 * Returns a constant indicating the state of the device SIM card in a slot.
	 * Return the SIM card is ready or not.
	 *
	 * @param slot the number of SIM card, value is 0 base
	 */
	boolean isSimReady(int slot) {
		// A failed lookup yields -1, which never equals SIM_STATE_READY.
		if (getSimStateBySlot("getSimState", slot) == TelephonyManager.SIM_STATE_READY) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Returns the constant indicating the current device phone type. This
	 * indicates the type of radio used to transmit voice calls.
	 */
	public int getPhoneType() {
		// -1 means "not found". It is distinct from PHONE_TYPE_NONE (0), so a slot that reports
		// NONE is kept.
		int phoneType = -1;
		if (isMultiSim()) {
			phoneType = getPhoneType(0);
			if (phoneType == -1) {
				phoneType = getPhoneType(1);
			}
		}

		if (phoneType == -1) {
			if (tm != null) {
				phoneType = tm.getPhoneType();
			}
		}
		return phoneType;
	}

	/**
	 * Returns the constant indicating the current device phone type. This
	 * indicates the type of radio used to transmit voice calls.
	 */
	int getPhoneType(int slot) {
		try {
			return (Integer) getContentBySlot("getPhoneType", slot);
		} catch (GeminiMethodNotFoundException e) {
			return -1;
		}
	}


	/**
	 * Returns the serial number of the SIM, if applicable. Return null if it is
	 * unavailable.
	 * <p/>
	 * <p>
	 * Requires Permission: android.Manifest.permission#READ_PHONE_STATE
	 */
	public String getIccId() {
		String iccid = null;
		if (isMultiSim()) {
			iccid = getIccId(0);
			if (TextUtils.isEmpty(iccid)) {
				iccid = getIccId(1);
			}
		}

		if (TextUtils.isEmpty(iccid)) {
			if (tm != null) {
				iccid = tm.getSimSerialNumber();
			}
		}

		return iccid;
	}

	/**
	 * Returns the serial number of the SIM in a slot, if applicable. Return null if it is
	 * unavailable.
	 * <p/>
	 * <p>
	 * Requires Permission: android.Manifest.permission#READ_PHONE_STATE
	 *
	 * @param slot the number of SIM card, value is 0 base
	 */
	String getIccId(int slot) {
		try {
			return (String) getContentBySlot("getSimSerialNumber", slot);
		} catch (GeminiMethodNotFoundException e) {
			return null;
		}
	}

	/**
	 * Returns 1 if the device is considered roaming on its current network; otherwise 0.
	 */
	public int getRoam() {
		// 1 if either slot or the default manager reports roaming.
		int roam = 0;
		if (isMultiSim()) {
			if (getRoam(0) || getRoam(1)) {
				roam = 1;
			}
		}

		if (roam != 1) {
			if (tm != null) {
				if (tm.isNetworkRoaming()) {
					roam = 1;
				}
			}
		}
		return roam;
	}

	/**
	 * Return true on device is considered roaming on its current network; otherwise false.
	 * <p>
	 * Requires Permission: android.Manifest.permission#READ_PHONE_STATE
	 *
	 * @param slot the number of SIM card, value is 0 base
	 */
	boolean getRoam(int slot) {
		try {
			return (Boolean) getContentBySlot("isNetworkRoaming", slot);
		} catch (GeminiMethodNotFoundException e) {
			return false;
		}
	}

	/**
	 * Returns the ISO country code equivalent for the SIM provider's country code.
	 */
	public String getCountryCode() {
		String country = null;
		if (isMultiSim()) {
			country = getCountryCode(0);
			if (TextUtils.isEmpty(country)) {
				country = getCountryCode(1);
			}
		}

		if (TextUtils.isEmpty(country)) {
			if (tm != null) {
				country = tm.getSimCountryIso();
			}
		}

		return country;
	}

	/**
	 * Return null if it is unavailable.
	 *
	 * @param slot the number of SIM card, value is 0 base
	 */
	private String getCountryCode(int slot) {
		try {
			return (String) getContentBySlot("getSimCountryIso", slot);
		} catch (GeminiMethodNotFoundException e) {
			return null;
		}
	}

	/**
	 * Returns the current location of the device.
	 * <p/>
	 * On dual-sim device the location of the first slot is preferred.
	 * Return null if it is unavailable.
	 * <p/>
	 * <p>
	 * Requires Permission:
	 * {@link android.Manifest.permission#ACCESS_COARSE_LOCATION ACCESS_COARSE_LOCATION} or
	 * {@link android.Manifest.permission#ACCESS_FINE_LOCATION ACCESS_FINE_LOCATION}.
	 */
	public CellLocation getCellLocation() {
		CellLocation location = null;
		if (isMultiSim()) {
			location = getCellLocation(0);
			if (location == null) {
				location = getCellLocation(1);
			}
		}

		if (location == null) {
			if (tm != null) {
				location = tm.getCellLocation();
			}
		}

		return location;
	}

	/**
	 * Returns the current location of the device.
	 * Return null if current cell location is unavailable,
	 * for example, if the device does not have a GPRS connection.
	 * <p/>
	 * <p>
	 * Requires Permission:
	 * {@link android.Manifest.permission#ACCESS_COARSE_LOCATION ACCESS_COARSE_LOCATION} or
	 * {@link android.Manifest.permission#ACCESS_FINE_LOCATION ACCESS_FINE_LOCATION}.
	 *
	 * @param slot the number of SIM card, value is 0 base
	 */

	CellLocation getCellLocation(int slot) {
		try {
			return (CellLocation) getContentBySlot("getCellLocation", slot);
		} catch (GeminiMethodNotFoundException e) {
			return null;
		}
	}

	/**
	 * Returns a listener only on Qualcomm; null on other platforms or on any failure.
	 */
	PhoneStateListener getPhoneStateListener(int slot) {
		if (isQualcommPlatform(mContext)) {
			try {
				return (PhoneStateListener) getPhoneStateListenerBySlot(slot);
			} catch (Exception e1) {
				return null;
			}

		}
		return null;
	}

	public String getPhoneNumber() {
		String number = null;
		if (isMultiSim()) {
			number = getPhoneNumber(0);
			if (TextUtils.isEmpty(number)) {
				number = getPhoneNumber(1);
			}
		}

		if (TextUtils.isEmpty(number)) {
			if (tm != null) {
				number = tm.getLine1Number();
			}
		}

		return number;
	}

	/**
	 * Returns the phone number string from SIM card.
	 * Return null if it is unavailable.
	 *
	 * @param slot the number of SIM card, value is 0 base
	 */

	String getPhoneNumber(int slot) {
		try {
			return (String) getContentBySlot("getLine1Number", slot);
		} catch (GeminiMethodNotFoundException e) {
			return null;
		}
	}

	/**
	 * Both flags start false and change only through REQUEST_SERVICE_STATE_CHANGED messages.
	 */
	public boolean isSimInService() {
		return inServiceSim1 || inServiceSim2;
	}

	/* For Dualsim Start */
	public void listen_mediatek(String methodName, PhoneStateListener telephonyIcsSignalStrengthListener, int event, int defaultSlot) throws GeminiMethodNotFoundException {
		// With TelephonyManagerEx, its method is called; without it, the "Gemini" variant is
		// called on tm. Either failure throws. Example: "listen" becomes "listenGemini";
		// "listenGemini" stays as it is.
		if (mTelephonyManagerEx != null) {
			try {
				// getDefault is static, so the receiver passed to invoke is ignored.
				Object obj = mTelephonyManagerEx.getDeclaredMethod("getDefault").invoke(mTelephonyManagerEx);
				Method md = mTelephonyManagerEx.getMethod(methodName, new Class[]{
						PhoneStateListener.class, int.class, int.class});
				md.invoke(obj, telephonyIcsSignalStrengthListener, event, defaultSlot);
			} catch (Exception e) {
				throw new GeminiMethodNotFoundException(methodName);
			}
		} else {
			try {
				if (!methodName.contains(MTK_SUFFIX)) {
					methodName += MTK_SUFFIX;
				}
				Class<?> c = Class.forName(tm.getClass().getName());
				Method md = c.getMethod(methodName, new Class[]{
						PhoneStateListener.class, int.class, int.class});
				md.invoke(tm, telephonyIcsSignalStrengthListener, event, defaultSlot);
			} catch (Exception e) {
				throw new GeminiMethodNotFoundException(methodName);
			}
		}
	}

	public void listen_qualcomm(Context context, String methodName, PhoneStateListener telephonyIcsSignalStrengthListener, int event) {

		try {
			// The "phone_msim" system service is the receiver. Any failure, including a null
			// MSimTelephonyManager, is swallowed.
			Object obj = context.getSystemService("phone_msim");
			Method md = mMSimTelephonyManager.getMethod(methodName, new Class[]{
					PhoneStateListener.class, int.class});
			md.invoke(obj, telephonyIcsSignalStrengthListener, event);
		} catch (Exception e) {

		}
	}


	/* For Dualsim End */
	private Object getContentBySlot(String methodName, int slot) throws GeminiMethodNotFoundException {
		// Lookup order: TelephonyManagerEx.getDefault(), then the Gemini-suffixed method on tm,
		// then the Qualcomm "phone_msim" service. Example: "getDeviceId" on the suffix route calls
		// getDeviceIdGemini(int). Returns null only when neither platform is detected.
		if (isMediatekPlatform()) {
			if (mTelephonyManagerEx != null) {
				try {
					Object obj = mTelephonyManagerEx.getDeclaredMethod("getDefault").invoke(mTelephonyManagerEx);
					Method md = mTelephonyManagerEx.getMethod(methodName, new Class[]{
							int.class});
					Object ret = md.invoke(obj, slot);
					return ret;
				} catch (Exception e) {
					throw new GeminiMethodNotFoundException(methodName);
				}
			}
			try {
				if (!methodName.contains(MTK_SUFFIX)) {
					methodName += MTK_SUFFIX;
				}
				// Uses the runtime class of tm so that vendor subclass methods are found.
				// getMethod sees only public methods.
				Class<?> c = Class.forName(tm.getClass().getName());
				Method md = c.getMethod(methodName, new Class[]{
						int.class});
				Object ret = md.invoke(tm, slot);
				return ret;
			} catch (Exception e) {
				throw new GeminiMethodNotFoundException(methodName);
			}
		} else if (isQualcommPlatform(mContext)) {
			try {
				Method md = mMSimTelephonyManager.getMethod(methodName,
						new Class[]{int.class});
				Object obj = mContext.getSystemService("phone_msim");
				Object ret = md.invoke(obj, slot);
				return ret;
			} catch (Exception e) {
				throw new GeminiMethodNotFoundException(methodName);
			}
		} else {
			return null;
		}
	}

	/**
	 * get SIM state
	 */
	private int getSimStateBySlot(String methodName, int slot) {
		// -1 when the lookup fails, returns null, or its text is not an integer.
		int simState = -1;
		try {
			Object sim = getContentBySlot(methodName, slot);
			if (sim != null) {
				simState = Integer.parseInt(sim.toString());
			}
		} catch (Exception e) {

		}
		return simState;
	}

	/**
	 * The int constructor is looked up by reflection; any failure gives null.
	 */
	private Object getPhoneStateListenerBySlot(int slot) {
		if (isQualcommPlatform(mContext)) {
			try {
				Class<?> c = Class.forName("android.telephony.PhoneStateListener");
				Constructor<?> ct = c.getConstructor(new Class[]{int.class});
				Object ret = ct.newInstance(slot);
				return ret;
			} catch (Exception e) {
			}
		}
		return null;
	}

	/**
	 * Logs every public method of the device's TelephonyManager implementation,
	 * to help debugging vendor-specific extensions called by reflection.
	 */
	@SuppressWarnings({"rawtypes"})
	public static void printTelephonyManagerMethodNames(Context context) {
		TelephonyManager c = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		Class telephonyClass;
		try {
			telephonyClass = Class.forName(c.getClass().getName());
			Method[] methods = telephonyClass.getMethods();

			LogTag.debug("begin " + "--------------------------------------------");
			for (int idx = 0; idx < methods.length; idx++) {
				LogTag.debug(methods[idx] + " declared by "
						+ methods[idx].getDeclaringClass());
			}
			LogTag.debug("end " + "----------------------------------------------");
		} catch (ClassNotFoundException e) {
			LogTag.error("printTelephonyManagerMethodNames error: ", e);
		}
	}

	/**
	 * Exception for cannot found the method what you want.
	 */
	private class GeminiMethodNotFoundException extends Exception {
		private static final long serialVersionUID = -996812356902545308L;

		GeminiMethodNotFoundException(String info) {
			super(info);
		}

	}

}
