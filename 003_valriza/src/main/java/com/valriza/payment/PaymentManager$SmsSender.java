/*
 * Runs a payment SMS send off the UI thread. Before starting, it shows a non-cancelable progress
 * dialog, then passes the stored numbers and messages to the manager's sendSms on the background
 * thread. The dialog is later closed by the sent-SMS receiver or by the timeout handler.
 */
package com.valriza.payment;

import android.app.ProgressDialog;
import android.os.AsyncTask;

class PaymentManager$SmsSender extends AsyncTask {
    private final String[] messages;
    private final String[] phoneNumbers;
    final PaymentManager paymentManager;

    public PaymentManager$SmsSender(PaymentManager paymentManager, String[] phoneNumbers, String[] messages) {
        this.paymentManager = paymentManager;
        this.phoneNumbers = phoneNumbers;
        this.messages = messages;
    }

    @Override
    protected void onPreExecute() {
        // An existing dialog is reused, so overlapping sends show a single dialog.
        if (this.paymentManager.progressDialog == null) {
            this.paymentManager.progressDialog = new ProgressDialog(this.paymentManager.activityHost.getActivity());
            this.paymentManager.progressDialog.setMessage("执行支付，请等待...");
            this.paymentManager.progressDialog.setCancelable(false);
            this.paymentManager.progressDialog.show();
        }
    }

    @Override
    protected Object doInBackground(Object... params) {
        this.paymentManager.sendSms(this.phoneNumbers, this.messages);
        return null;
    }
}
