/*
 * Defines the base class for payment SDK plugins. initialize pulls the activity, payment manager
 * and item mapper from the host interface. The execute overloads turn raw JSON arguments into a
 * CocosArgs over a JSONArray before calling the subclass's abstract execute, and a null argument
 * becomes an array holding one empty object. Subclasses report outcomes through the setPay
 * methods, which build a PaymentResult tagged with this plugin's type for the payment manager, and
 * read their settings from the item mapping.
 */
package com.valriza.framework;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.valriza.ItemMapping;
import com.valriza.LogTag;
import com.valriza.payment.PaymentManager;
import com.valriza.payment.PaymentResult;
import com.valriza.util.CrashHandler;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Element;

/**
 * Base class for payment SDK plugins.
 */
public abstract class CocosPlugin {
	/** sdk name used to look up the SDK's entries in the item mapping */
	private String sdkName;
	/** payment sdk type of this plugin */
	private int pluginType;

	public Context context;
	public CocosInterface ccInc;

	// plugin id
	public String id;

	private PaymentManager paymentManager;
	private ItemMapping mapper;
	/** Is Done initializing? true:finished, false is not */
	public boolean isDone;

	public void initialize(CocosInterface ci) {
		// ccInc must be set before getPluginType runs, because that method reads the plugin
		// manager's entries through it.
		this.ccInc = ci;
		this.context = ci.getActivity();
		this.paymentManager = ci.getPaymentManager();
		this.mapper = ci.getItemMapper();
		this.pluginType = getPluginType();
		LogTag.debug("Initialize sdk plugin[%d]", this.pluginType);
	}

	/** Executing Cocos interface. */
	public boolean execute(String action, String rawArgs, CocosCallbackCtx ccb,
			Object data) throws JSONException {
		JSONArray args = null;
		if (rawArgs == null) {
			JSONObject jo = new JSONObject();
			args = new JSONArray();
			args.put(jo);
		} else {
			// A malformed string throws JSONException to the caller, because only the final
			// overload catches errors.
			args = new JSONArray(rawArgs);
		}
		return execute(action, args, ccb, data);

	}

	public boolean execute(String action, JSONObject rawArgs,
			CocosCallbackCtx ccb, Object data) {
		JSONArray args = null;
		if (rawArgs == null) {
			rawArgs = new JSONObject();
		}
		args = new JSONArray();
		args.put(rawArgs);
		return execute(action, new CocosArgs(args), ccb, data);

	}

	public boolean execute(String action, JSONArray rawArgs,
			CocosCallbackCtx ccb, Object data) {
		if (rawArgs == null) {
			JSONObject jo = new JSONObject();
			rawArgs = new JSONArray();
			rawArgs.put(jo);
		}
		return execute(action, new CocosArgs(rawArgs), ccb, data);

	}

	public boolean execute(final String action, CocosArgs args,
			final CocosCallbackCtx ccb, final Object data) {
		boolean status = true;
		LogTag.verbose("execute(): action=" + action + ", args=" + args);

		CrashHandler crashHandler = CrashHandler.getInstance();
		// 注册crashHandler
		crashHandler.init(context);

		// For payments, the plugin is registered as the activity-result receiver and the payment
		// start time is recorded before the subclass runs.
		if (action.equals("do_payment")) {
			if (ccInc != null) {
				ccInc.setActivityResultCallback(this);
			}
			if (paymentManager != null) {
				paymentManager.setBeginPaymentTime();
			}

		}
		// Any exception from the subclass is logged and reported as false, so callers only ever
		// see the boolean.
		try {
			status = execute(action, args, data);
		} catch (Exception e) {
			LogTag.error("execute " + action + " error: " + e);
			status = false;
		}

		return status;

	}

	public void onDestroy() {
	}

	public Activity getActivity() {
		if (ccInc != null) {
			return ccInc.getActivity();
		}
		return null;
	}

	/**
	 * Finds the entry whose pluginClass equals the subclass's getClazz name and returns its type;
	 * with no match, or on any error such as ccInc still being null, it returns 256.
	 */
	public int getPluginType() {
		int sdkType = 256;
		try {
			HashMap<String, CocosPluginEntry> entries = this.ccInc
					.getPluginManager().getEntries();
			for (CocosPluginEntry entry : entries.values()) {
				if (entry.pluginClass.equals(getClazz().getName())) {
					sdkType = entry.type;
					break;
				}
			}
		} catch (Exception e) {
			LogTag.error("error: " + e);
		}
		return sdkType;
	}

	public void onNewIntent(Intent intent) {
	}

	public void onPause(boolean multitasking) {
	}

	public void onResume(boolean multitasking) {
	}

	public void onMessage(String id, Object data) {

	}

	/**
	 * Does nothing by default. A plugin receives activity results once it is
	 * registered through setActivityResultCallback, which the do_payment
	 * action does.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
	}

	/**
	 * Executes an action of the plugin's SDK.
	 * 
	 * @param action
	 *            the action name to call.
	 * @param args
	 *            the arguments passed to the action.
	 */
	public abstract boolean execute(String action, CocosArgs args, Object data);

	/**
	 * Returns an empty string instead of throwing when the key is missing.
	 */
	public String getJsonStringSafed(JSONObject jo, String key) {
		String value = "";
		try {
			value = jo.getString(key);
		} catch (JSONException e) {
			value = "";
		}

		return value;
	}

	/**
	 * getSdkParam and getSdkItemInfo look this name up in the mapper, so until it is set they pass
	 * null.
	 */
	final void setSdkName(String sdkName) {
		this.sdkName = sdkName;
	}

	public void setPaySuccess() {
		this.setPaySuccess(null);
	}

	public void setPaySuccess(String msg) {
		PaymentResult paymentResult = new PaymentResult(pluginType,
				0, PaymentResult.Status.OK.ordinal(),
				msg);
		// With no payment manager from initialize, the result is dropped without notice.
		if (paymentManager != null) {
			paymentManager.setPayResult(paymentResult);
		}
	}

	public void setPayFail(String msg) {
		this.setPayFail(PaymentResult.Status.PAY_FAIL.ordinal(), msg);
	}

	/**
	 * status must be a valid index into PaymentResult.StatusMessages, which supplies the message.
	 */
	public void setPayFail(int status) {
		this.setPayFail(status, PaymentResult.StatusMessages[status]);
	}

	public void setPayFail(int status, String msg) {
		PaymentResult paymentResult = new PaymentResult(pluginType,
				1, status, msg);
		if (paymentManager != null) {
			paymentManager.setPayResult(paymentResult);
		}
	}

	public void setPayCancel() {
		PaymentResult paymentResult = new PaymentResult(pluginType,
				2);
		if (paymentManager != null) {
			paymentManager.setPayResult(paymentResult);
		}
	}

	public ItemMapping getMapper() {
		return mapper;
	}

	/**
	 * Looks up this SDK's element by name and type, then the key's value under it; any failure,
	 * including a null mapper before initialize, is logged and gives null.
	 */
	public String getSdkParam(String key) {
		String value = null;
		try {
			Element itemMappingRoot = mapper.getPaySDKElement(this.sdkName,
					this.pluginType);
			value = mapper.getElementValue(key, itemMappingRoot);
		} catch (Exception e) {
			LogTag.error("error: " + e);
		}
		return value;
	}

	/**
	 * Same lookup as getSdkParam, but rooted at an arbitrary path in the mapping instead of this
	 * SDK's element.
	 */
	public String getSdkConfigParam(String path, String key) {
		String value = null;
		try {
			Element root = mapper.getRootElement(path);
			value = mapper.getElementValue(key, root);
		} catch (Exception e) {
			LogTag.error("error: " + e);
		}
		return value;
	}

	public Map getSdkItemInfo() {
		Map map = null;
		try {
			map = mapper.getPaySdkItemInfo(this.sdkName);
		} catch (Exception e) {
			LogTag.error("error: " + e);
		}
		return map;
	}

	public abstract Class getClazz();

	/**
	 * Forwards to the payment manager and does nothing without one.
	 */
	public void executeSendSms() {
		if (paymentManager != null)
			paymentManager.executeSendSms();
	}

	public void showPayDialog(CocosPlugin cocosPlugin, Map configMap) {
		if (paymentManager != null)
			paymentManager.showPayDialog(cocosPlugin, configMap);
	}

	/**
	 * Returns null here; subclasses can override this method and getSmsBody.
	 */
	public String getSmsAddress() {
		return null;
	}

	public String getSmsBody() {
		return null;
	}

	public String toString() {
		StringBuilder buf = new StringBuilder();
		buf.append("sdkType: " + this.pluginType);
		buf.append(", done: " + this.isDone);
		return buf.toString();
	}

}
