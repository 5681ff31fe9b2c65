/*
 * PhoneStateListener for one SIM slot that turns each service-state change into a message for its
 * handler: what is LISTEN_SERVICE_STATE, arg1 is the slot given at construction and obj is a
 * Boolean in-service flag, the shape PhoneStateHandler reads.
 */
package com.valriza;

import android.os.Handler;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;

final class SubscriptionListener extends PhoneStateListener {

    public static boolean enabled = false;

    private final CellInfo cellInfo = null;
    private final int subscriberId;
    private final Handler handler;

    private Boolean inService = false;

    public SubscriptionListener(Handler handler, int simSlot) {
        this.handler = handler;
        this.subscriberId = simSlot;
    }

    /**
     * Only STATE_IN_SERVICE reports true; emergency-only, out-of-service and power-off states all
     * report false.
     */
    public final void onServiceStateChanged(ServiceState serviceState) {
        LogTag.verbose("onServiceStateChanged(): state=" + serviceState.getState() + ", subscriberId=" + this.subscriberId);
        if (serviceState.getState() == ServiceState.STATE_IN_SERVICE) {
            this.inService = true;
        } else {
            this.inService = false;
        }
        Message msg = Message.obtain(this.handler, PhoneStateListener.LISTEN_SERVICE_STATE, this.subscriberId, 0, this.inService);
        this.handler.sendMessage(msg);
    }

    public final int getSubscriberId() {
        return this.subscriberId;
    }
}
