/*
 * Handles the payment timeout on the looper it is given. A message with what 0, unless the
 * sent-SMS receiver removes it first, calls access$400, closes the progress dialog and reports
 * PAY_TIME_OUT through the pay callback. Any other message is ignored.
 */
package com.valriza.payment;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.valriza.LogTag;

class PaymentManager$WorkThreadHanlder extends Handler {
    final PaymentManager paymentManager;

    public PaymentManager$WorkThreadHanlder(PaymentManager paymentManager, Looper looper) {
        super(looper);
        this.paymentManager = paymentManager;
    }

    @Override
    public void handleMessage(Message message) {
        LogTag.debug("[SendMessageHandler] handleMessage: " + message);
        switch (message.what) {
            case 0:
                PaymentManager.access$400(this.paymentManager);
                if (this.paymentManager.progressDialog != null && this.paymentManager.progressDialog.isShowing()) {
                    this.paymentManager.progressDialog.dismiss();
                    this.paymentManager.progressDialog = null;
                }
                if (this.paymentManager.payCallback != null) {
                    // The failure code passed is the enum ordinal, which is 5 for PAY_TIME_OUT.
                    this.paymentManager.payCallback.setPayFail(PaymentResult.Status.PAY_TIME_OUT.ordinal());
                    return;
                }
                return;
            default:
                return;
        }
    }
}
