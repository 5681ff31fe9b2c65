/*
 * Turns telephony service-state callbacks for one subscription into messages on a caller-supplied
 * handler, recording whether that subscription is in service.
 */
package com.valriza;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;

class CellPhoneStateListener extends PhoneStateListener {
	public static boolean mGEMINI_SUPPORT = false;

	public CellPhoneStateListener(Context context,
	Handler handler, int subscriberId) {
		mHandler = handler;
		mSimID = subscriberId;
	}

	@Override
	public void onServiceStateChanged(ServiceState serviceState) {
		LogTag.verbose("onServiceStateChanged(): state=" + serviceState.getState() + ", subscriberId=" + mSimID);

		// Only STATE_IN_SERVICE counts as in service; out of service, emergency only and power off
		// all report false.
		if (serviceState.getState() == ServiceState.STATE_IN_SERVICE) {
			mServiceState = true;
		} else {
			mServiceState = false;
		}

		// what = 1: cell phone service state changed
		Message msg = Message.obtain(mHandler, 1, mSimID, 0, mServiceState);
		// arg1 carries the subscription ID and obj the Boolean state, so one handler can receive
		// messages from listeners for several subscriptions.
		mHandler.sendMessage(msg);
	}

	public int getSimID() {
		return mSimID;
	}

	public Boolean getServiceState() {
		return mServiceState;
	}

	public CellInfo getMCellInfo() {
		return mCellInfo;
	}

	private final Handler mHandler;
	private final int mSimID;
	private Boolean mServiceState = false;
	private final CellInfo mCellInfo = null;
}
