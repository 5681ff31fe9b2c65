/*
 * Sends one or more SMS through the default SmsManager and turns the platform's sent broadcasts
 * into a single listener callback. registerReceiver must run before executeSendSms, or no sent
 * result arrives and only the 60-second timeout ends the send. executeSendSms sets the pending
 * count, the sending flag and the timeout. The receiver counts successes down. finish clears the
 * flag and the timeout before calling the listener, so broadcasts and the timeout after the first
 * outcome are ignored. showProgressDialog and hideProgressDialog are separate calls that nothing
 * here makes.
 */
package com.valriza.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.telephony.SmsManager;

import com.valriza.LogTag;

/**
 * Sends the payment SMS and reports to its listener: 0 timeout, 1 sent, 2 cancelled, 3 failed
 * (with the result code), 4 exception, 6 show progress.
 */
public class SmsUtil {

	public interface SmsSenderListener {
		void onAction(int action, int param);
	}

	public static final String SENT_SMS_ACTION = "com.valriza.SENT_SMS_ACTION";
	private static final long SEND_TIMEOUT = 60 * 1000L;

	private final Activity activity;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private ProgressDialog progressDialog;
	private SmsSenderListener listener;
	/**
	 * Messages still waiting for an OK result; each send sets this to address.length.
	 */
	private int pendingSmsCount;
	/**
	 * True only between the start of a send and its first outcome; the receiver drops broadcasts
	 * outside that window.
	 */
	private boolean sending;
	private boolean registered;

	private final Runnable timeout = new Runnable() {
		@Override
		public void run() {
			finish(0, 0);
		}
	};

	private final BroadcastReceiver sentReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			int resultCode = getResultCode();
			LogTag.debug("onReceive(): " + intent.getAction() + ", resultCode: " + resultCode);
			if (!sending) {
				return;
			}
			if (resultCode == Activity.RESULT_OK) {
				// Success needs an OK for every message: with three addresses, the third RESULT_OK
				// takes the count from 1 to 0 and reports 1.
				if (--pendingSmsCount == 0) {
					finish(1, 0);
				}
			} else if (resultCode == Activity.RESULT_CANCELED) {
				// A single cancelled or failed message ends the whole send at once, even while
				// other messages are still pending.
				finish(2, 0);
			} else {
				finish(3, resultCode);
			}
		}
	};

	public SmsUtil(Activity activity) {
		this.activity = activity;
	}

	public void registerReceiver() {
		// The flag stops a second call from registering the receiver twice, and unregisterReceiver
		// runs only while it is set.
		if (!registered) {
			IntentFilter filter = new IntentFilter(SENT_SMS_ACTION);
			// From API 33 a runtime receiver must say whether it is exported; the sent intent is
			// addressed to this package by setPackage, so the receiver is not exported.
			if (Build.VERSION.SDK_INT >= 33) {
				activity.registerReceiver(sentReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
			} else {
				activity.registerReceiver(sentReceiver, filter);
			}
			registered = true;
		}
	}

	public void unregisterReceiver() {
		if (registered) {
			activity.unregisterReceiver(sentReceiver);
			registered = false;
		}
	}

	public void executeSendSms(String[] address, String[] body, SmsSenderListener listener) {
		executeSendSms(address, body, null, listener);
	}

	/**
	 * Sends body[i] to address[i]; the channel id goes along in each sent result.
	 */
	public void executeSendSms(String[] address, String[] body, String channelId, SmsSenderListener listener) {
		// The listener is kept for finish; a second send before the first ends replaces it and
		// resets the count.
		this.listener = listener;
		listener.onAction(6, 0);
		try {
			SmsManager smsManager = SmsManager.getDefault();
			Intent sent = new Intent(SENT_SMS_ACTION).setPackage(activity.getPackageName());
			if (channelId != null) {
				sent.putExtra("channelId", channelId);
			}
			// One PendingIntent serves every message, so every sent result carries the same
			// extras; messages are told apart only by counting.
			PendingIntent sentIntent = PendingIntent.getBroadcast(activity, 0, sent, PendingIntent.FLAG_IMMUTABLE);
			pendingSmsCount = address.length;
			sending = true;
			for (int i = 0; i < address.length; i++) {
				smsManager.sendTextMessage(address[i], null, body[i], sentIntent, null);
			}
			// The timeout is armed only after every message is handed off. With an empty address
			// array nothing is sent and only this timeout ends the send, reporting 0.
			handler.postDelayed(timeout, SEND_TIMEOUT);
		} catch (Exception e) {
			LogTag.error("send sms error: ", e);
			finish(4, 0);
		}
	}

	private void finish(int action, int param) {
		sending = false;
		// Removing the timeout here stops it from reporting 0 after a real outcome.
		handler.removeCallbacks(timeout);
		listener.onAction(action, param);
	}

	public void showProgressDialog() {
		// Only one dialog at a time: a call made while one exists does nothing.
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(activity);
			progressDialog.setMessage("执行支付，请等待...");
			progressDialog.setCancelable(false);
			progressDialog.show();
		}
	}

	public void hideProgressDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		// Cleared even when the dialog was not showing, so the next showProgressDialog builds a
		// fresh one.
		progressDialog = null;
	}
}
