/*
 * Handles the broadcasts that report a sent payment SMS. It counts down the outstanding messages,
 * cancels the timeout queued on the work handler, and closes the progress and pay dialogs. It then
 * turns the Android result code into a success, cancel or failure callback.
 */
package com.valriza.payment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.valriza.LogTag;

public class PaymentManager$SmsReceiver extends BroadcastReceiver {
    final PaymentManager paymentManager;

    public PaymentManager$SmsReceiver(PaymentManager paymentManager) {
        this.paymentManager = paymentManager;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // The result code is stored on the manager for every broadcast, including ones ignored
        // below.
        this.paymentManager.smsResultCode = getResultCode();
        LogTag.debug("onReceive(): " + action + ", resultCode: " + this.paymentManager.smsResultCode);
        // A sent report that arrives while no send is in progress is dropped before any more state
        // changes.
        if (action.equals(PaymentManager.sentSmsAction) && !this.paymentManager.sendingSms) {
            return;
        }
        if (action.equals(PaymentManager.sentSmsAction)) {
            // Only the report for the last pending message triggers access$400. With two messages,
            // the first report takes the count to 1 and the second takes it to 0.
            if (this.paymentManager.pendingSmsCount.decrementAndGet() == 0) {
                PaymentManager.access$400(this.paymentManager);
            }
        }
        // Unlike the countdown above, this block runs for every sent report.
        if (action.equals(PaymentManager.sentSmsAction)) {
            if (this.paymentManager.progressDialog != null && this.paymentManager.progressDialog.isShowing()) {
                this.paymentManager.progressDialog.dismiss();
                this.paymentManager.progressDialog = null;
            }
            // Removing what 0 stops the work handler's timeout from also reporting a failure after
            // this result.
            this.paymentManager.workHandler.removeMessages(0);
            // -1 is Activity.RESULT_OK and 0 is RESULT_CANCELED. The codes 1 to 4 are the
            // SmsManager send errors and are passed to setPayFail as text. Any other code only
            // logs a warning and calls no callback.
            if (this.paymentManager.smsResultCode != -1) {
                if (this.paymentManager.smsResultCode != 0) {
                    if (this.paymentManager.smsResultCode != 1 && this.paymentManager.smsResultCode != 2 && this.paymentManager.smsResultCode != 3 && this.paymentManager.smsResultCode != 4) {
                        LogTag.warn("Send sms failed, unkown ResultCode!");
                    } else if (this.paymentManager.payCallback != null) {
                        this.paymentManager.payCallback.setPayFail(PaymentResult.Status.SEND_MESSAGE_FAIL.ordinal(), String.valueOf(this.paymentManager.smsResultCode));
                    }
                } else if (this.paymentManager.payCallback != null) {
                    this.paymentManager.payCallback.setPayCancel();
                }
            } else if (this.paymentManager.payCallback != null) {
                this.paymentManager.payCallback.setPaySuccess();
            }
            if (this.paymentManager.payDialog != null && this.paymentManager.payDialog.isShowing()) {
                this.paymentManager.payDialog.dismiss();
                PaymentManager.access$1300(this.paymentManager);
            }
        }
    }
}
