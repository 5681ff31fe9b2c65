/*
 * Keeps one SubscriptionListener per monitored slot, each posting service-state messages to the
 * PhoneStateHandler of the DualSimTelephony created here. Those messages update the in-service
 * flags that getTelephony().isInService() reads. startListening and stopListening lock the
 * listener list and pick the registration path again on each call, except for the Gemini choice,
 * which is fixed at construction. Updates arrive only after startListening, and stopListening must
 * run while the same branch still applies to undo it.
 */
package com.valriza;

import android.content.Context;
import android.os.Handler;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import java.util.ArrayList;

/**
 * Owns one SubscriptionListener per monitored slot and registers them through whichever telephony
 * API the device exposes.
 */
public final class SimStateMonitor {

    private final DualSimTelephony telephony;
    private Context context = null;
    private TelephonyManager telephonyManager = null;
    private boolean geminiSupported = false;
    private ArrayList<SubscriptionListener> listeners = null;

    public SimStateMonitor(Context context) {
        this.context = context;
        this.telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        this.listeners = new ArrayList<SubscriptionListener>();
        this.telephony = new DualSimTelephony(context);
        // The operator is only logged. Reading it already runs the dual-SIM and per-slot API
        // probes.
        LogTag.debug("mccmnc: " + this.telephony.getSimOperator());
        if (DualSimTelephony.isGeminiSupported()) {
            setGeminiSupport(true);
        } else {
            setGeminiSupport(false);
        }
        // Every listener sends its messages to this handler, so all slots feed the same
        // DualSimTelephony flags.
        Handler handler = this.telephony.getHandler();
        // Single SIM: one listener on slot 0. Dual SIM: one listener for each slot that reports a
        // device id.
        if (!this.telephony.isDualSim()) {
            addListener(0, handler);
            return;
        }
        // isDualSim has just found both device ids non-empty. These calls query each slot again,
        // and a slot that now returns null gets no listener.
        if (this.telephony.getDeviceIdBySlot(0) != null) {
            addListener(0, handler);
        }
        if (this.telephony.getDeviceIdBySlot(1) != null) {
            addListener(1, handler);
        }
    }

    public final DualSimTelephony getTelephony() {
        return this.telephony;
    }

    /**
     * In single-SIM mode only one listener may be added. A negative slot index is rejected.
     */
    private void addListener(int simID, Handler handler) {
        synchronized (this.listeners) {
            // isDualSim is checked again here. On the single-SIM constructor path the list is
            // still empty, so the first add succeeds.
            if (!this.telephony.isDualSim() && this.listeners.size() > 0) {
                throw new IllegalArgumentException("Not GEMINI_SUPPORT,but more then one sim info is trying to insert");
            } else if (simID < 0) {
                throw new IllegalArgumentException("simID < 0");
            } else {
                this.listeners.add(new SubscriptionListener(handler, simID));
            }
        }
    }

    private void setGeminiSupport(boolean isSupported) {
        LogTag.debug("setGeminiSupport(): " + isSupported);
        // This flag is set once. isDualSim and the MSimTelephonyManager check are still evaluated
        // on every start and stop.
        this.geminiSupported = isSupported;
    }

    /**
     * isDualSim and the API checks are evaluated on each call. stopListening must take the same
     * branch to undo these registrations.
     */
    public final void startListening() {
        synchronized (this.listeners) {
            if (!this.telephony.isDualSim()) {
                for (SubscriptionListener listener : this.listeners) {
                    // On this path the default manager receives the listener, and the slot index
                    // stored in the listener is used only to tag its messages.
                    this.telephonyManager.listen(listener, PhoneStateListener.LISTEN_SERVICE_STATE);
                }
            } else if (this.geminiSupported) {
                for (SubscriptionListener listener : this.listeners) {
                    int simId = listener.getSubscriberId();
                    // Only ready slots are registered, and registration failures are ignored.
                    if (this.telephony.isSimReadyBySlot(simId)) {
                        try {
                            this.telephony.listenPhoneState("listenGemini", listener, PhoneStateListener.LISTEN_SERVICE_STATE, simId);
                        } catch (Exception e) {

                        }
                    }
                }
            } else if (DualSimTelephony.isMsimSupported(this.context)) {
                for (SubscriptionListener listen : this.listeners) {
                    int simID = listen.getSubscriberId();
                    if (this.telephony.isSimReadyBySlot(simID)) {
                        // The reflected call passes no slot index, so each ready slot's listener
                        // is registered the same way. The slot carried in each message comes from
                        // the listener itself.
                        DualSimTelephony.listenMsimPhoneState(this.context, "listen", listen, PhoneStateListener.LISTEN_SERVICE_STATE);
                    }
                }
            }
        }
    }

    public final void stopListening() {
        synchronized (this.listeners) {
            if (!this.telephony.isDualSim()) {
                for (SubscriptionListener listener : this.listeners) {
                    // LISTEN_NONE removes the listener's registration with the default manager.
                    this.telephonyManager.listen(listener, PhoneStateListener.LISTEN_NONE);
                }
            } else if (this.geminiSupported) {
                // Unregisters every listener whether or not its slot is ready. Failures are
                // ignored.
                for (SubscriptionListener listener : this.listeners) {
                    try {
                        this.telephony.listenPhoneState("listenGemini", listener, PhoneStateListener.LISTEN_NONE, listener.getSubscriberId());
                    } catch (Exception e) {

                    }
                }
            } else if (DualSimTelephony.isMsimSupported(this.context)) {
                for (SubscriptionListener listen : this.listeners) {
                    // Unlike the Gemini path just above, no slot readiness is checked here, so
                    // every listener is unregistered.
                    DualSimTelephony.listenMsimPhoneState(this.context, "listen", listen, PhoneStateListener.LISTEN_NONE);
                }
            }
        }
    }
}
