/*
 * Handles the backend's answer to the app-info post: a successful body is decoded and logged only
 * in test mode, while a failure's status and error are always logged.
 */
package com.valriza;

import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;

/**
 * Logs the backend's answer to a posted app info.
 */
final class AppInfoResponseHandler extends AsyncHttpResponseHandler {

	private final ValriZaApi api;

	AppInfoResponseHandler(ValriZaApi api) {
		this.api = api;
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
		if (api.inTestMode()) {
			LogTag.debug("post app info success[%d] %s", statusCode, new String(responseBody));
		}
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
		LogTag.error("post app info fail[" + statusCode + "]: " + error);
	}
}
