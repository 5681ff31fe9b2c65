/*
 * Turns the current payment state into strings for report fields, reading from the PaymentManager,
 * the item mapper and the connectivity service obtained through the Cocos interface. Missing data
 * comes back as an empty string rather than null. The result code, reason and end time stay empty
 * until the payment manager reports the payment as done. Boolean values are encoded as "1" or "0".
 */
package com.valriza;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.valriza.framework.CocosInterface;
import com.valriza.payment.PaymentManager;
import com.valriza.payment.PaymentResult;

public final class PaymentInfoProvider {

	private final Context context;
	private final ConnectivityManager connectivityManager;
	private final ItemMapping itemMapper;
	private final PaymentManager paymentManager;
	private final CocosInterface cocosInterface;
	
	public PaymentInfoProvider(CocosInterface cocosInterface) {
		this.cocosInterface = cocosInterface;
		context = cocosInterface.getActivity();
		connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		itemMapper = cocosInterface.getItemMapper();
		paymentManager = cocosInterface.getPaymentManager();
	}
	
	public final String getNetworkTs() {
		return String.valueOf(cocosInterface.getNetworkTS());
	}
	
	public final String getNetworkType() {
		NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
		// "1" when the active network is mobile or Wi-Fi; "0" when there is no active network or
		// it is any other type, such as Ethernet.
		return String.valueOf(activeNetInfo != null && (activeNetInfo.getType() == ConnectivityManager.TYPE_MOBILE || activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) ? 1 : 0);
	}
	
	public final String getPayBeginTime() {
		return String.valueOf(paymentManager.getBeginPaymentTime());
	}
	
	public final String getPayCode() {
		PaymentResult payResult = paymentManager.getPayResult();
		if(payResult == null) {
			return "";
		}
		return payResult.getItemCode();
	}
	
	/**
	 * Returns the same item code as getPayCode, so report fields 83 and 84 carry equal values.
	 */
	public final String getPayCodeValue() {
		PaymentResult payResult = paymentManager.getPayResult();
		if(payResult == null) {
			return "";
		}
		return payResult.getItemCode();
	}
	
	public final String getPayResultCode() {
		PaymentResult payResult = paymentManager.getPayResult();
		if(payResult == null) {
			return "";
		}
		// Both checks must pass: a result object must exist, and the payment manager must report
		// the payment done; otherwise the field is empty.
		if(!paymentManager.isPayDone()) {
			return "";
		}
		return String.valueOf(payResult.getPayResult());
	}
	
	public final String getPayReason() {
		PaymentResult payResult = paymentManager.getPayResult();
		if(payResult == null) {
			return "";
		}
		if(!paymentManager.isPayDone()) {
			return "";
		}
		return payResult.getReason();
	}
	
	public final String getPayEndTime() {
		// Unlike the other result fields, the end time depends only on the done flag, not on a
		// result object being present.
		if(!paymentManager.isPayDone()) {
			return "";
		}
		return String.valueOf(paymentManager.getEndPaymentTime());
	}
	
	public final String getMonthlyFlag() {
		PaymentResult payResult = paymentManager.getPayResult();
		if(payResult == null) {
			return "";
		}
		return String.valueOf(payResult.getMonthly());
	}
	
	public final String getSdkType() {
		PaymentResult payResult = paymentManager.getPayResult();
		if(payResult == null) {
			return "";
		}
		return String.valueOf(payResult.getSdkType());
	}

	public final String getChannelId() {
		return itemMapper.getChannelID();
	}
	
	public final String getPaySdkChannel() {
		PaymentResult payResult = paymentManager.getPayResult();
		if(payResult == null) {
			return "";
		}
		String channel = null;
		try {
			// The channel is looked up by item code and SDK type. Both an ItemNotFoundException
			// and a null mapping end as "".
			channel = itemMapper.getPaySDKChannel(payResult.getItemCode(), payResult.getSdkType());
		} catch (ItemMapping.ItemNotFoundException e) {
		}
		if(channel == null) {
			return "";
		}
		return channel;
	}
	
	public final String isCustomOkPressed() {
		// The custom dialog button flags are reported as "1" or "0".
		return String.valueOf(paymentManager.getCustomButtonOkPressed() ? 1 : 0);
	}
	
	public final String isCustomCancelPressed() {
		return String.valueOf(paymentManager.getCustomButtonCancelPressed() ? 1 : 0);
	}
}
