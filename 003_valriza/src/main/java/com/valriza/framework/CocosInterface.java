/*
 * Declares the host services a plugin depends on: CocosPlugin reads the activity, payment manager,
 * item mapper and plugin manager through it, and CocosPluginEntry runs plugin initialization on
 * getThreadPool or on the activity's UI thread.
 */
package com.valriza.framework;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.valriza.ItemMapping;
import com.valriza.payment.PaymentManager;

import java.util.concurrent.ExecutorService;

import org.json.JSONObject;

public interface CocosInterface {
	public void startActivityForResult(CocosPlugin plugin, Intent intent,
			int requestCode);

	/**
	 * CocosPlugin calls this for the do_payment action, before the subclass runs the payment.
	 */
	public void setActivityResultCallback(CocosPlugin plugin);

	public void onActivityResult(int requestCode, int resultCode, Intent data);

	// for activity life cycle
	public Activity getActivity();

	public void onResume();

	public void onPause();

	public void onDestroy();

	void postMessage(String id, Object data);

	Object onMessage(String id, Object data);

	ExecutorService getThreadPool();

	boolean exec(int state, String sdkType, String json, final Object data,
			JSONObject opts);

	PaymentManager getPaymentManager();

	CocosPluginManager getPluginManager();

	boolean inDebugMode();

	boolean isEmuPay();

	ItemMapping getItemMapper();

	int getPaymentSdkType();

	public String getOperator();

	public boolean isActiveNetwork();

	public long getNetworkTS();

	void postLog();

	boolean inServiceState();

	String getFilter(Context context);
}
