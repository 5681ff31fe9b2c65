package com.valriza.framework;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.valriza.ValriZaApi;
import com.valriza.ValriZaExitCallback;
import com.valriza.ValriZaMonthCallback;
import com.valriza.Config;
import com.valriza.ItemMapping;
import com.valriza.LogTag;
import com.valriza.payment.PaymentResult;
import com.valriza.payment.PaymentSdkType;
import com.valriza.util.SmsUtil;

import java.math.BigInteger;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;
import org.w3c.dom.Element;

/**
 * All plugin sdk class must extends this class.
 * 
 */
public abstract class CocosPlugin {

	/**
	 * Default constructor.
	 */
	public CocosPlugin() {
	}

	/**
	 * SDK 运行过程错误和成功的回应接口
	 * 
	 */
	public static interface PluginActionListener {
		void onActionSuccess(int sdkType, String msg);

		void onActionFail(int sdkType, String msg);
	}

	private PluginActionListener mPluginActionListener;

	/**
	 * 设定 PluginActionListener 为了让 SDK 回应运行过程错误和成功
	 * 
	 * @param l
	 */
	public void setPluginActionListener(PluginActionListener l) {
		this.mPluginActionListener = l;
	}

	/**
	 * 回应运行过程成功
	 * 
	 * @param msg
	 */
	public void setActionSuccess(String msg) {
		// Without a listener, success and failure reports are dropped.
		if (mPluginActionListener != null) {
			// Reports carry the type resolved in initialize, or UNKNOWN when it was not resolved.
			mPluginActionListener.onActionSuccess(sdkType, msg);
		}
	}

	/**
	 * 回应运行过程错误
	 * 
	 * @param msg
	 */
	public void setActionFail(String msg) {
		if (mPluginActionListener != null) {
			mPluginActionListener.onActionFail(sdkType, msg);
		}
	}

	/**
	 * The pay sdk type of this plugin.
	 */
	private int sdkType;

	/**
	 * The item id.
	 */
	private String itemCode;

	/**
	 * The context of plugin.
	 */
	public Context context;
	/**
	 * The ccinc of plugin.
	 */
	public CocosInterface ccInc;

	/**
	 * Whether the plugin is done; payments are only executed when set.
	 */
	public boolean isDone;

	/**
	 * Initialize the plugin.
	 * 
	 * @param ccinc
	 *            The CocosInterface object that represents the pay sdk, must
	 *            not be null
	 */
	protected void initialize(CocosInterface ccinc) {
		if (ccinc == null)
			throw new RuntimeException("CocosInterface is null!");
		this.ccInc = ccinc;

		// ccInc must be assigned first, because the Context overload reads it for test mode and
		// for resolving the plugin type.
		initialize(ccinc.getActivity());
	}

	protected void initialize(Context ctx) {
		this.context = ctx;
		this.sdkType = getPluginType();
		if (ccInc.inTestMode()) {
			LogTag.debug("Initialize sdk plugin[%d]", sdkType);
		}
	}

	/**
	 * Executes the request.
	 * 
	 * @param action
	 *            The action to execute.
	 * @param rawArgs
	 *            The raw arguments.
	 * @return Whether the action was valid.
	 */
	protected boolean execute(String action, JSONObject rawArgs)
			throws Exception {
		if (ccInc.inTestMode()) {
			LogTag.verbose("execute(): action=" + action + ", rawArgs="
					+ rawArgs);
		}

		// Start time of payment feature
		if (action.equals("do_payment")) {
			ccInc.setActivityResultCallback(this);
			ccInc.getPaymentManager().setBeginPaymentTime();
			try {
				// set item id
				setItemCode(rawArgs.getString("itemCode"));
			} catch (Exception e) {
				LogTag.error("get itemCode error");
			}
			// A do_payment action stops here with false unless isDone is set. By then the result
			// callback and begin time are already registered.
			if (!isDone)
				return false;
		}

		// Every other action reaches the subclass with the JSON wrapped in CocosArgs.
		return execute(action, new CocosArgs(rawArgs));
	}

	/**
	 * Executes the request.
	 * 
	 * @param action
	 *            The action to execute.
	 * @param args
	 *            The wrapped arguments.
	 * @return Whether the action was valid.
	 */
	protected abstract boolean execute(String action, CocosArgs args)
			throws Exception;

	/**
	 * Sets item id.
	 * 
	 * @param itemCode
	 */
	protected void setItemCode(String itemCode) {
		this.itemCode = itemCode;
	}

	/**
	 * get main activity
	 * 
	 * @return Activity
	 */
	public Activity getActivity() {
		return ccInc.getActivity();
	}

	/**
	 * get plugin sdk type
	 * 
	 * @return int
	 */
	public int getPluginType() {
		// UNKNOWN is kept when no entry's class name matches this class or the lookup throws.
		// CocosPluginEntry uses the same default.
		int pluginType = PaymentSdkType.UNKNOWN;
		try {
			CocosPluginManager pluginManager = ccInc.getPluginManager();
			for (CocosPluginEntry entry : pluginManager.getEntries().values()) {
				if (entry.pluginClass.equals(this.getClass().getName())) {
					pluginType = entry.type;
					break;
				}
			}
		} catch (Exception e) {
			LogTag.error("getPluginType error: ", e);
		}
		return pluginType;
	}

	/**
	 * @param obj
	 * @param name
	 * @param value
	 * @return
	 */
	public JSONObject putJsonDataSafed(JSONObject obj, String name, Object value) {
		return Config.putJsonDataSafed(obj, name, value);
	}

	/**
	 * @param obj
	 * @param name
	 * @return
	 */
	public String getJsonDataSafed(JSONObject obj, String name) {
		return Config.getJsonDataSafed(obj, name);
	}

	/**
	 * Builds an order ID from the channel ID, the pay channel for the current item and SDK type,
	 * and the time. Throws if either channel is empty.
	 */
	public String generateWeakConnectionOrderId() throws Exception {
		String ck = this.getMapper().getChannelID();
		if (TextUtils.isEmpty(ck))
			throw new RuntimeException("Ck channel is null.");

		String pk = this.getMapper().getPaySDKChannel(this.itemCode,
				this.ccInc.getPaymentSdkType());
		if (TextUtils.isEmpty(pk))
			throw new RuntimeException("Pay channel is null.");

		// The channel IDs and the Unix time in seconds are joined as decimal text, so both IDs
		// must be digits only or the BigInteger parse throws. Example: ck "1", pk "2", time 3
		// gives "123", which is "3f" in base 36, so the order ID is "c3f".
		String orderid = ck + pk + System.currentTimeMillis() / 1000;

		BigInteger b = new BigInteger(orderid, 10);
		String orderId = "c" + b.toString(36);
		if (this.ccInc.inTestMode()) {
			LogTag.debug("Weak connection orderId: " + orderId);
		}
		return orderId;
	}

	/**
	 * Is include this plugin in reporting user behavior.
	 * 
	 * @return true: in reporting, false: no reporting.
	 */
	public boolean inReporting() {
		// Throws ClassCastException unless ccInc is a ValriZaApi.
		return ((ValriZaApi) this.ccInc).getReportSdkType() == this.sdkType;
	}

	public String getCustomOrderId() {
		return null;
	}

	/**
	 * Sets pay success
	 */
	public void setPaySuccess() {
		setPaySuccess(null);
	}

	/**
	 * Sets pay success
	 */
	public void setPaySuccess(String remark) {
		ccInc.getPaymentManager().callPaySuccess(remark);
	}

	/**
	 * Sets pay failure
	 */
	public void setPayFail() {
		setPayFail(PaymentResult.Status.NO_RESULT, null);
	}

	/**
	 * Sets pay failure
	 */
	public void setPayFail(String remark) {
		setPayFail(PaymentResult.Status.NO_RESULT, remark);
	}

	/**
	 * Sets pay failure
	 * 
	 * @param status
	 *            Payment result status
	 */
	public void setPayFail(PaymentResult.Status status) {
		// StatusMessages is indexed by ordinal, so it needs one entry per Status constant in
		// declaration order.
		setPayFail(status, PaymentResult.StatusMessages[status.ordinal()]);
	}

	/**
	 * Sets pay failure
	 * 
	 * @param status
	 *            Payment result status
	 */
	public void setPayFail(PaymentResult.Status status, String message) {
		ccInc.getPaymentManager().callPayFail(status, message);
	}

	/**
	 * Sets pay cancel
	 */
	public void setPayCancel() {
		ccInc.getPaymentManager().callPayCancel();
	}

	/**
	 * Get the object of the sdk mapper.
	 * 
	 * @return The object of the sdk mapper.
	 */
	public ItemMapping getMapper() {
		return ccInc.getItemMapper();
	}

	/**
	 * Returns the specified sdk element value from mapping xml file.
	 * 
	 * @param name
	 *            The specified element name
	 * @return The value of the sdk element
	 * @throws Exception
	 */
	public String getSdkParam(String name) throws Exception {
		// itemCode is null until a do_payment action or setItemCode sets it.
		Element sdkEle = this.getMapper().getPaySDKElement(itemCode, sdkType);
		return this.getMapper().getElementValue(name, sdkEle);
	}

	/**
	 * Returns the specified config element value from mapping xml file.
	 * 
	 * @param path
	 *            The specified path name
	 * @param name
	 *            The specified element name
	 * @return The value of the element
	 * @throws Exception
	 */
	public String getSdkConfigParam(String path, String name) throws Exception {
		Element configEle = this.getMapper().getRootElement(path);
		return this.getMapper().getElementValue(name, configEle);
	}

	/**
	 * Sends sms through the payment manager.
	 */
	public void executeSendSms() {
		ccInc.getPaymentManager().executeSendSms();
	}

	/**
	 * Show payment sdk dialog UI
	 * 
	 * @param obj
	 *            CocosPlugin object for the sdk
	 * @param params
	 *            additional params for sending sms
	 */
	public void showPayDialog(CocosPlugin obj, Map<String, String> params) {
		ccInc.getPaymentManager().showDialog(obj, params);
	}

	/**
	 * Dismiss dialog
	 */
	public void dismissPayDialog() {
		ccInc.getPaymentManager().dismssDialog();
	}

	/**
	 * get SmsUtil
	 * 
	 * @return
	 */
	public SmsUtil getSmsUtil() {
		return ccInc.getSmsUtil();
	}

	/**
	 * @return String
	 */
	public String getSmsAddress() {
		return null;
	}

	/**
	 * @return
	 */
	public String getSmsBody() {
		return null;
	}

	public boolean isMulitSmsSend() {
		return false;
	}

	public String[] getMulitSmsBody() {
		return null;
	}

	public String[] getMulitSmsAddress() {
		return null;
	}

	public String createDataBatch() {
		return null;
	}

	/**
	 * @return
	 */
	public String getChannelId() {
		return null;
	}

	/**
	 * @return
	 */
	public String getVersion() {
		return null;
	}

	/**
	 * @return Whether to show splash screen.
	 */
	protected boolean showSplash() {
		return false;
	}

	/**
	 * Show logo contains binding info from payment sdk
	 */
	public void showLogo() {
		// A plugin whose showSplash returns true gets no splashscreen message.
		if (showSplash() == false) {
			ccInc.postMessage("splashscreen", "show");
		}
	}

	/**
	 * Launch game exit dialog
	 */
	public void exit(ValriZaExitCallback callback) {
		if (ccInc.inTestMode()) {
			LogTag.debug("exit(): callback=" + callback);
		}

		// A null callback skips both steps. Otherwise the service is ended before the game's
		// onExit runs.
		if (callback != null) {
			// close the service
			ccInc.endActivity();
			// exit
			callback.onExit();
		}
	}

	/**
	 * 转接品牌游戏厂商首页或Google Play厂商游戏列表页
	 * 
	 * @param context
	 */
	public void moreApps(Context context) {

	}


	/**
	 * Show about info
	 * 
	 * @param path
	 */
	public void showAbout(String path) {}

	/**
	 * @return
	 */
	public boolean isSoundOn() {
		return true;
	}

	@Deprecated
	protected Class getClazz() {
		return this.getClass();
	}

	@Override
	public String toString() {
		StringBuilder content = new StringBuilder();
		content.append("sdkType: " + this.sdkType);
		content.append(", done: " + this.isDone);
		return content.toString();
	}

	/**
	 * Called when the system is about to start resuming a previous activity.
	 */
	public void onPause(boolean multitasking) {
	}

	/**
	 * Called when the activity will start interacting with the user.
	 */
	public void onResume(boolean multitasking) {
	}

	/**
	 * Called when the activity receives a new intent.
	 */
	public void onNewIntent(Intent intent) {
	}

	/**
	 * The final call you receive before your activity is destroyed.
	 */
	public void onDestroy() {
	}

	/**
	 * Called when a message is posted to this plugin.
	 */
	public Object onMessage(String id, Object data) {
		return null;
	}

	/**
	 * Called when an activity you launched exits, giving you the requestCode
	 * you started it with, the resultCode it returned, and any additional data
	 * from it.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
	}

	public void doMonthlyPayment(String itemCode, String phone, String custom,
			ValriZaMonthCallback callback) {
	}

	public int queryMonthly(String phone) {
		return 1;
	}
}
