/*
 * Builds the payment log with ReportBuilder, stamps it with the network timestamp under "time" and
 * posts it as result type 5. A JSON error is logged, and then nothing is posted.
 */
package com.valriza;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts the log of the payment that just ended (type 5).
 */
final class UploadAppInfoTask implements Runnable {

	private final ValriZaApi api;

	UploadAppInfoTask(ValriZaApi api) {
		this.api = api;
	}

	@Override
	public void run() {
		try {
			JSONObject log = new ReportBuilder(api).buildPaymentLog();
			log.put("time", api.getNetworkTS());
			ValriZaApi.postSdkResult(api, 5, log.toString());
		} catch (JSONException e) {
			LogTag.error("error: " + e);
		}
	}
}
