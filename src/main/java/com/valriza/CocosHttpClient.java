/*
 * Wraps the async HTTP library for SDK requests: each call builds a fresh client with the
 * configured connection limit and timeout, resolves a URL, then posts or gets. Numeric request
 * types map to fixed API paths on the production API host, some adding an "uptype" parameter;
 * string paths go to a separate default host. Both hosts are replaced by servers from
 * test_config.xml when its test mode is true and the matching server is set.
 */
package com.valriza;

import android.content.Context;
import android.text.TextUtils;
import android.util.Xml;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class CocosHttpClient {

	public CocosHttpClient(Context context, int maxConns, int timeOutMillis) {
		maxConnections = maxConns;
		timeout = timeOutMillis;

		// Prefers test_config.xml from the APK assets; if it can't be opened, falls back to the
		// file-name constructor with the same name.
		try {
			InputStream is = context.getResources().getAssets().open("test_config.xml");
			parser = new ConfigXmlParser(context, is);
		} catch (IOException ex) {
			parser = new ConfigXmlParser(context, "test_config.xml");
		}
	}

	public AsyncHttpClient getAsyncHttpClient() {
		return getAsyncHttpClient(null);
	}

	/**
	 * A new client is created on every call and stored in the field, so a header added here
	 * applies only to the client returned.
	 */
	public AsyncHttpClient getAsyncHttpClient(String contentType) {
		asyncHttpClient = new AsyncHttpClient();
		asyncHttpClient.setMaxConnections(maxConnections);
		asyncHttpClient.setTimeout(timeout);

		if (!TextUtils.isEmpty(contentType)) {
			asyncHttpClient.addHeader("Content-Type", contentType);
		}

		return asyncHttpClient;
	}

	/**
	 * Types 5, 6, 7, 9 and 10 share the /upload path and differ only by the uptype parameter they
	 * add; for example, type 6 adds uptype=1.
	 */
	public void post(int type, RequestParams params, AsyncHttpResponseHandler responseHandler) {
		// Exceptions from the config check are swallowed, so a broken config never stops the
		// request from being sent.
		try {
			if(Boolean.parseBoolean(parser.getTestMode())){
				LogTag.verbose("post[%d]: %s", type, params);
			}
		} catch (Exception e) {
		}

		String url = null;
		switch (type) {
		case 0:
			url = getAbsoluteUrl(type, "/config");
			break;
		case 1:
			url = getAbsoluteUrl(type, "/order");
			break;
		case 2:
			url = getAbsoluteUrl(type, "/status");
			break;
		case 3:
			url = getAbsoluteUrl(type, "/switchtime");
			break;
		case 4:
			url = getAbsoluteUrl(type, "/switchresult");
			break;
		case 5:
			params.put("uptype", String.valueOf(UPLOAD_TYPE_LOG));
			url = getAbsoluteUrl(type, "/upload");
			break;
		case 6:
			params.put("uptype", String.valueOf(UPLOAD_TYPE_UID));
			url = getAbsoluteUrl(type, "/upload");
			break;
		case 7:
			params.put("uptype", String.valueOf(UPLOAD_TYPE_ACTIVE_USER));
			url = getAbsoluteUrl(type, "/upload");
			break;
		case 8:
			url = getAbsoluteUrl(type, "/updateresult");
			break;
		case 9:
			params.put("uptype", String.valueOf(UPLOAD_TYPE_FIRST_ACTIVE));
			url = getAbsoluteUrl(type, "/upload");
			break;
		case 10:
			params.put("uptype", String.valueOf(UPLOAD_TYPE_ERROR));
			url = getAbsoluteUrl(type, "/upload");
			break;
		case 12:
			url = getAbsoluteUrl(type, "/customtheme");
			break;

		case TYPE_SDK_SYNC_INFO:
			url = getAbsoluteUrl(type, "/syncSdkInfo");
			break;
		case TYPE_SDK_PAY_INFO:
			url = getAbsoluteUrl(type, "/postPayType");
			break;
		case TYPE_SDK_LOG_UPLOAD:
			url = getAbsoluteUrl(type, "/uploadCrashInfo");
			break;
		case TYPE_SDK_EXIT:
			url = getAbsoluteUrl(type, "/exit");
			break;
		case 200:
			url = getAbsoluteUrl(type, "/requestEvent");
			break;
		case 201:
			url = getAbsoluteUrl(type, "/uploadEvent");
			break;
		default:
			break;
		}

		getAsyncHttpClient().post(url, params, responseHandler);
	}

	/**
	 * account is a relative path, resolved by the one-argument getAbsoluteUrl against the new test
	 * server or the default host.
	 */
	public void post(String account, RequestParams params, AsyncHttpResponseHandler responseHandler) {

		try {
			if(Boolean.parseBoolean(parser.getTestMode())){
				LogTag.verbose("post[%s]: %s", account, params);
			}
		} catch (Exception e) {
		}

		getAsyncHttpClient().post(getAbsoluteUrl(account), params, responseHandler);
	}

	/**
	 * Serialises the JSON as a UTF-8 string entity and sends it as application/json; errors are
	 * logged rather than thrown.
	 */
	public void post(Context context, final String url, JSONObject jsonParams, AsyncHttpResponseHandler responseHandler) {
		try {
			StringEntity entity = new StringEntity(jsonParams.toString(), "UTF-8");
			post(context, url, entity, "application/json", responseHandler);
		} catch (Exception e) {
			LogTag.error("http post error: ", e);
		}
	}

	/**
	 * Content-Type is set both as a header and as the library's content-type argument; an
	 * exception is logged and the request is not sent.
	 */
	public void post(Context context, final String url, HttpEntity entity, CharSequence contentType, AsyncHttpResponseHandler responseHandler) {

		try {
			if(Boolean.parseBoolean(parser.getTestMode())){
				LogTag.verbose("post[%s]", url);
			}

			AsyncHttpClient client = getAsyncHttpClient();

			if (!TextUtils.isEmpty(contentType)) {
				client.addHeader("Content-Type", contentType.toString());
			}

			client.post(context, getAbsoluteUrl(url), entity, contentType.toString(), responseHandler);
		} catch (Exception e) {
			LogTag.error("http post error: ", e);
		}
	}

	public void get(String account, RequestParams params, AsyncHttpResponseHandler responseHandler) {
		try {
			if(Boolean.parseBoolean(parser.getTestMode())){
				LogTag.verbose("get[%s]: %s", account, params);
			}
			getAsyncHttpClient().get(getAbsoluteUrl(account), params, responseHandler);
		} catch (Exception e) {
			LogTag.error("http get error: ", e);
		}
	}
	
	public void get(Context context, String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
		get(context, null, url, params, responseHandler);
	}
	
	/**
	 * Unlike the other request methods, url is used exactly as given and not passed through
	 * getAbsoluteUrl; a non-empty contentType becomes a header.
	 */
	public void get(Context context, String contentType, final String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
		try {
			if(Boolean.parseBoolean(parser.getTestMode())){
				LogTag.verbose("get[%s]", url);
			}
			getAsyncHttpClient(contentType).get(context, url, params, responseHandler);
		} catch (Exception e) {
			LogTag.error("http get error: ", e);
		}
	}

	/**
	 * Test mode with a non-empty new test server prefixes that server; otherwise the default host
	 * is used, and config errors in either check silently fall back to it.
	 */
	private String getAbsoluteUrl(String relativeUrl) {
		String url = null;
		try {
			if (Boolean.parseBoolean(parser.getTestMode()) && !TextUtils.isEmpty(parser.getNewTestServer())) {
				url = parser.getNewTestServer() + relativeUrl;
				LogTag.verbose("absolute url: " + url);
				return url;
			}
		} catch (Exception e) {
		}

		url = "https://wap.sdkhost.example" + relativeUrl;
		try {
			if (Boolean.parseBoolean(parser.getTestMode())) {
				LogTag.verbose("absolute url: " + url);
			}
		} catch (Exception e) {
		}

		return url;
	}

	/**
	 * For example, type 1 in test mode with test server S yields S + "/api/sdk/order"; otherwise
	 * each listed type gets the production host + "/api/sdk" + path, and unlisted ids give null.
	 */
	private String getAbsoluteUrl(int id, String relativeUrl) {
		String url = null;
		try {
			if (Boolean.parseBoolean(parser.getTestMode()) && !TextUtils.isEmpty(parser.getTestServer())) {
				url = parser.getTestServer() + "/api/sdk" + relativeUrl;
				LogTag.verbose("absolute url: " + url);
				return url;
			}
		} catch (Exception e) {
		}

		switch (id) {
		case 0:
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
		case 6:
		case 7:
		case 8:
		case 9:
		case 10:
		case 12:
		case TYPE_SDK_SYNC_INFO:
		case TYPE_SDK_PAY_INFO:
		case TYPE_SDK_LOG_UPLOAD:
		case TYPE_SDK_EXIT:
		case 200:
		case 201:
			url = "https://payment.sdkapi.example" + "/api/sdk" + relativeUrl;
			try {
				if (Boolean.parseBoolean(parser.getTestMode())) {
					LogTag.verbose("absolute url: " + url);
				}
			} catch (Exception e) {
			}
			break;
		default:
			url = null;
			break;
		}

		return url;
	}

	private AsyncHttpClient asyncHttpClient;
	private int maxConnections;
	private int timeout;

	/* values sent as "uptype" with "/upload" requests */
	private static final int UPLOAD_TYPE_LOG = 0;
	private static final int UPLOAD_TYPE_UID = 1;
	private static final int UPLOAD_TYPE_ACTIVE_USER = 2;
	private static final int UPLOAD_TYPE_FIRST_ACTIVE = 3;
	private static final int UPLOAD_TYPE_ERROR = 4;

	/**
	 * Request type codes accepted by post(int, ...), alongside the literal codes 0–12, 200 and
	 * 201.
	 */
	static final int TYPE_SDK_SYNC_INFO = 100;
	static final int TYPE_SDK_PAY_INFO = 101;
	static final int TYPE_SDK_LOG_UPLOAD = 102;
	static final int TYPE_SDK_EXIT = 103;

	private ConfigXmlParser parser;
}
