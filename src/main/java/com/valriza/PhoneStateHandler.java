/*
 * Main-looper handler that records per-slot service status on DualSimTelephony and passes each
 * update on to every registered handler. It acts only on LISTEN_SERVICE_STATE messages carrying
 * the slot in arg1 and a Boolean in obj.
 */
package com.valriza;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.PhoneStateListener;

final class PhoneStateHandler extends Handler {

    final DualSimTelephony telephony;

    PhoneStateHandler(DualSimTelephony dualSimTelephony, Looper looper) {
        super(looper);
        this.telephony = dualSimTelephony;
    }

    public final void handleMessage(Message msg) {
        switch (msg.what) {
            case PhoneStateListener.LISTEN_SERVICE_STATE:
                int slot = msg.arg1;
                if (slot == 0) {
                    telephony.inServiceSim1 = (Boolean) msg.obj;
                }
                if (slot == 1) {
                    telephony.inServiceSim2 = (Boolean) msg.obj;
                }
                // Every registered handler is notified, even when arg1 is neither 0 nor 1 and no
                // flag changed.
                for (Handler handler : telephony.listenerHandlers.keySet()) {
                    Message message = Message.obtain(handler, telephony.listenerHandlers.get(handler));
                    handler.sendMessage(message);
                }
                break;
        }
    }
}
