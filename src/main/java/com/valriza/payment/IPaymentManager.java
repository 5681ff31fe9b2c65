/*
 * Base class for a payment flow: the public pay records the item, caller callback and pay mode,
 * lets test mode override that mode from test_config.xml, then hands off to the subclass's
 * abstract pay. Subclasses report outcomes through callPaySuccess, callPayFail or callPayCancel.
 * Each builds a PaymentResult and routes it through setPayResult to the matching PaymentCallback
 * method, then stamps the end time, posts the log and deletes a .lock file in the cache dir. The
 * public pay must run first, since reporting and timing read ccInc.
 */
package com.valriza.payment;

import android.app.ProgressDialog;
import android.text.TextUtils;

import com.valriza.ConfigXmlParser;
import com.valriza.ItemMapping;
import com.valriza.LogTag;
import com.valriza.framework.CocosCallbackCtx;
import com.valriza.framework.CocosInterface;
import com.valriza.framework.CocosPlugin;
import com.valriza.util.FileUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public abstract class IPaymentManager {

	public static final int INTENT_ACTION_PAY = 8081;

	protected CocosPlugin plugin;
	protected int sdkType;
	protected ItemMapping mapper;
	protected CocosInterface ccInc;

	protected String itemCode;
	protected String cpParam;

	private int payMode;
	private PaymentCallback payCallback;
	private CocosCallbackCtx cbCtx;
	private ProgressDialog mPayLoadingDialog;
	private PaymentResult paymentResult;
	private long beginPayment;
	private long endPayment;
	/**
	 * False from setBeginPaymentTime until setEndPaymentTime runs.
	 */
	private boolean payDone;

	public void pay(CocosInterface inc, String itemCode, String cpParam, PaymentCallback payCallback) {

		// A null item code throws before any field is touched, so the previous payment's state
		// stays intact.
		if(itemCode == null)
			throw new RuntimeException("ItemCode is null!");

		this.ccInc = inc;
		this.payCallback = payCallback;
		this.itemCode = itemCode;
		this.cpParam = cpParam;
		// Non-null exactly when a callback was given; callPayFail also sends its error message
		// through it.
		this.cbCtx = payCallback != null ? new CocosCallbackCtx(payCallback) : null;

		this.mapper = inc.getItemMapper();
		payMode = mapper.getPayMode();

		// 测试模式下，读assets目录的test_config.xml文件，覆盖支付模式
		if (inc.inTestMode()) {
			ConfigXmlParser parser = null;
			try {
				InputStream assets = inc.getActivity().getResources().getAssets().open("test_config.xml");
				parser = new ConfigXmlParser(inc.getActivity(), assets);
			} catch (IOException e) {
				parser = new ConfigXmlParser(inc.getActivity(), "test_config.xml");
			}

			// Any failure reading or parsing the test value keeps the pay mode from the item
			// mapper.
			try {
				int testMode = Integer.valueOf(parser.getPayMode());
				payMode = testMode;
			} catch (Exception ignored) {
			}
		}
		// Exceptions from the subclass become an EXCEPTION failure report, so the callback still
		// hears back.
		try {
			pay(payMode, itemCode, cpParam);
		} catch (Exception e) {
			callPayFail(PaymentResult.Status.EXCEPTION, "pay error: " + e);
		}
	}

	protected abstract void pay(int paymentType, String itemCode, String cpParam) throws Exception;

	public String getItemCode() {
		return itemCode;
	}

	public int getPayMode() {
		return payMode;
	}

	private void setPayResult(PaymentResult payResult) {

		// A null result is dropped without setting the end time or posting the log.
		if (payResult == null)
			return;

		int result = payResult.getPayResult();
		String message = payResult.getReason();
		int plugin = payResult.getSdkType();
		// An sdk type of -1 is filled with this manager's sdkType before the result is stored and
		// dispatched.
		if(plugin == -1)
			payResult.setSdkType(sdkType);

		if (ccInc.inTestMode())
			LogTag.debug("Pay result ---> " + payResult);

		paymentResult = payResult;

		// 0: success, 1: fail, 2: cancel
		switch (result) {
			case 0:
				if(payCallback != null) {
					if(TextUtils.isEmpty(message))
						message = "";
					payResult.setReason(message);
					payCallback.paySuccess(payResult);
				}
				break;

			case 1:
				if(payCallback != null) {
					// For example, result 1 with an empty reason and error code NO_RESULT is
					// rewritten to result 2 and reported through payCanceled, not payFailed.
					if(TextUtils.isEmpty(message) &&
							payResult.getErrorCode() == PaymentResult.Status.NO_RESULT.ordinal()) {
						// if payResult.Code is PaymentResult.Status.NO_RESULT
						// and message is empty, set it as a cancel result.
						payResult.setPayResult(2);
						payCallback.payCanceled(payResult);
					} else {
						if(TextUtils.isEmpty(message))
							message = "";
						payResult.setReason(message);
						payCallback.payFailed(payResult);
					}
				}
				break;

			case 2:
				if(payCallback != null)
					payCallback.payCanceled(payResult);
				break;
		}

		// Runs for every non-null result, even with no callback or an unknown result code.
		setEndPaymentTime();
	}

	public PaymentResult getPayResult() {
		return paymentResult;
	}

	public void setBeginPaymentTime() {
		payDone = false;
		// Needs ccInc, so call it only after the public pay.
		beginPayment = ccInc.getNetworkTS();
	}

	public long getBeginPaymentTime() {
		return beginPayment;
	}

	public void setEndPaymentTime() {
		payDone = true;
		endPayment = ccInc.getNetworkTS();

		// 尝试上传日志
		ccInc.postLog();

		File cacheDir = FileUtil.getCacheDir(ccInc.getActivity());
		File lock = new File(cacheDir, ".lock");
		if(lock.exists())
			lock.delete();
	}

	public long getEndPaymentTime() {
		return endPayment;
	}

	public boolean isPayDone() {
		return payDone;
	}

	public void callPayFail(PaymentResult.Status code) {
		callPayFail(code, null);
	}

	public void callPayFail(PaymentResult.Status status, String message) {
		if(cbCtx != null) {
			if (TextUtils.isEmpty(message)) {
				// The default text is looked up by the status ordinal, and only when a callback
				// context exists.
				message = PaymentResult.StatusMessages[status.ordinal()];
			}
			// The context error goes out before payFailed or payCanceled is called through
			// setPayResult.
			cbCtx.error(message);
		}
		PaymentResult payResult = new PaymentResult(sdkType, 1, status, message);
		setPayResult(payResult);
	}

	public void callPayCancel() {
		PaymentResult payResult = new PaymentResult(sdkType, 2, PaymentResult.Status.NO_RESULT, "支付取消");
		setPayResult(payResult);
	}

	public void callPaySuccess() {
		callPaySuccess("支付成功");
	}

	public void callPaySuccess(String message) {
		PaymentResult payResult = new PaymentResult(sdkType, 0, PaymentResult.Status.NO_RESULT, message);
		setPayResult(payResult);
	}

	public void showPayLoadingDialog() {
		// Creates at most one dialog; hidePayLoadingDialog clears the field so the next call
		// builds a fresh one.
		if (mPayLoadingDialog == null) {
			final String msg = "支付准备中...";
			mPayLoadingDialog = ProgressDialog.show(ccInc.getActivity(), null, msg);
		}
	}

	public void hidePayLoadingDialog() {
		if (mPayLoadingDialog != null && mPayLoadingDialog.isShowing()) {
			mPayLoadingDialog.dismiss();
			mPayLoadingDialog = null;
		}
	}
}
