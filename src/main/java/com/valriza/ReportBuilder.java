/*
 * Assembles the JSON report about a payment. buildBaseInfo collects four groups, global, app,
 * device and sim, each keyed by numeric strings and filled from the provider objects created in
 * the constructor. buildPaymentLog starts from that base and adds a "log" array holding one object
 * with payment fields keyed 80 to 95. Every value passes through emptyIfNull, so absent data
 * appears as "" and every key stays present.
 */
package com.valriza;

import android.os.Build;
import android.text.TextUtils;

import com.valriza.framework.CocosInterface;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class ReportBuilder
{
	private final ValriZaApiWrapper apiInfo;
	private final AppInfoProvider appInfo;
	private final DeviceInfo deviceInfo;
	private final CarrierInfo simInfo;
	private final PaymentInfoProvider paymentInfo;

	ReportBuilder(CocosInterface cocosInterface)
	{
		// Every provider is built from the same Cocos interface; the device and carrier readers
		// take only its activity.
		apiInfo = new ValriZaApiWrapper(cocosInterface);
		appInfo = new AppInfoProvider(cocosInterface);
		deviceInfo = new DeviceInfo(cocosInterface.getActivity());
		simInfo = new CarrierInfo(cocosInterface.getActivity());
		paymentInfo = new PaymentInfoProvider(cocosInterface);
	}

	private static String emptyIfNull(String s)
	{
		// TextUtils.isEmpty is true for both null and "", so either one maps to "" and other
		// strings pass through.
		return !TextUtils.isEmpty(s) ? s : "";
	}

	final JSONObject buildPaymentLog() throws JSONException
	{
		JSONObject report = buildBaseInfo();
		JSONObject logEntry = new JSONObject();
		JSONArray logs = new JSONArray();
	    // Values come already stringified from PaymentInfoProvider; the numeric keys are the
	    // report's field ids.
	    logEntry.put("80", emptyIfNull(paymentInfo.getNetworkTs()));
		logEntry.put("81", emptyIfNull(paymentInfo.getNetworkType()));
		logEntry.put("82", emptyIfNull(paymentInfo.getPayBeginTime()));
		logEntry.put("83", emptyIfNull(paymentInfo.getPayCode()));
		logEntry.put("84", emptyIfNull(paymentInfo.getPayCodeValue()));
		logEntry.put("86", emptyIfNull(paymentInfo.getPayResultCode()));
		logEntry.put("87", emptyIfNull(paymentInfo.getPayReason()));
		logEntry.put("88", emptyIfNull(paymentInfo.getPayEndTime()));
		logEntry.put("90", emptyIfNull(paymentInfo.getMonthlyFlag()));
		logEntry.put("91", emptyIfNull(paymentInfo.getSdkType()));
		logEntry.put("92", emptyIfNull(paymentInfo.getChannelId()));
		logEntry.put("93", emptyIfNull(paymentInfo.getPaySdkChannel()));
		logEntry.put("94", emptyIfNull(paymentInfo.isCustomOkPressed()));
		logEntry.put("95", emptyIfNull(paymentInfo.isCustomCancelPressed()));
		logs.put(logEntry);
		// The log is an array holding a single entry for the current payment.
		report.putOpt("log", logs);
		return report;
	}

	final JSONObject buildBaseInfo() throws JSONException
	{
		JSONObject report = new JSONObject();
		JSONObject global = new JSONObject();
	    global.put("2", emptyIfNull(apiInfo.getUid()));
		// Keys 3 and 21 carry fixed literals rather than looked-up values.
		global.put("3", emptyIfNull("255"));
		global.put("4", emptyIfNull(apiInfo.getUidGenTime()));
		report.putOpt("global", global);

		JSONObject app = new JSONObject();
	    app.put("20", emptyIfNull(appInfo.getAppId()));
		app.put("21", emptyIfNull("1.4.7"));
		app.put("22", emptyIfNull(appInfo.getAppName()));
		app.put("23", emptyIfNull(appInfo.getAppVersion()));
		app.put("24", emptyIfNull(appInfo.getPackageName()));
		report.putOpt("app", app);

		JSONObject device = new JSONObject();
	    device.put("40", emptyIfNull(deviceInfo.getAndroidID()));
		// Keys 41 and 42 come straight from the platform Build constants, not from DeviceInfo.
		device.put("41", emptyIfNull(Build.VERSION.RELEASE));
		device.put("42", emptyIfNull(Build.DEVICE));
		device.put("43", emptyIfNull(deviceInfo.getImei()));
		device.put("44", emptyIfNull(deviceInfo.getMac()));
		device.put("45", emptyIfNull(deviceInfo.getRootStatus()));
		report.putOpt("device", device);

		JSONObject sim = new JSONObject();
		sim.put("60", emptyIfNull(simInfo.getCarrierType()));
		sim.put("61", emptyIfNull(simInfo.getNetworkType()));
		sim.put("62", emptyIfNull(simInfo.getSimSerial()));
		sim.put("63", emptyIfNull(simInfo.getSubscriberId()));
		sim.put("64", emptyIfNull(simInfo.isRoaming()));
		sim.put("65", emptyIfNull(simInfo.getSimCountryIso()));
		sim.put("66", emptyIfNull(simInfo.getCarrierId()));
		sim.put("67", emptyIfNull(simInfo.getCellId()));
		report.putOpt("sim", sim);
		return report;
	}
}
