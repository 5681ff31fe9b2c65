package com.valriza;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The device report: uid, app, device and SIM sections.
 */
final class LogInfo {

	private final ValriZaApi api;

	LogInfo(ValriZaApi api) {
		this.api = api;
	}

	JSONObject toJson() throws JSONException {
		return new ReportBuilder(api).buildBaseInfo();
	}
}
