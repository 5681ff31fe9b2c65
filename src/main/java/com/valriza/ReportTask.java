package com.valriza;

import org.json.JSONException;

/**
 * The service has authorised the app: store the uid, then post the device log, as the uid (6)
 * and active user (7) logs, or as the one type given.
 */
final class ReportTask implements Runnable {

	private final ValriZaApi api;
	private final int[] types;

	ReportTask(ValriZaApi api) {
		this(api, 6, 7);
	}

	ReportTask(ValriZaApi api, int... types) {
		this.api = api;
		this.types = types;
	}

	@Override
	public void run() {
		api.loadUid();
		try {
			String log = ValriZaApi.buildLog(api).toString();
			for (int type : types) {
				ValriZaApi.postSdkResult(api, type, log);
			}
		} catch (JSONException e) {
			LogTag.error("error: " + e);
		}
	}
}
