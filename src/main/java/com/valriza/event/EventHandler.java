/*
 * Builds the request from ccInc's app info and uid and posts it through ccInc's HTTP client. Each
 * entry of the reply is converted with PaymentManager.convertJsonToMap into an EventEntry and
 * handed to the listener, one call per event id.
 */
package com.valriza.event;

import android.os.Looper;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.valriza.Config;
import com.valriza.IAppInfo;
import com.valriza.LogTag;
import com.valriza.framework.CocosInterface;
import com.valriza.payment.PaymentManager;

import java.util.Iterator;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hands server events to their listeners: requests the app's events (/requestEvent) and gives
 * each event of the reply, {"events":{id:{field:value}}}, to the listener on the UI thread.
 */
public class EventHandler {

	public interface EventListener {
		void onEventSuccess(EventEntry entry);
	}

	private final CocosInterface ccInc;
	private final EventListener listener;

	public EventHandler(CocosInterface ccInc, EventListener listener) {
		this.ccInc = ccInc;
		this.listener = listener;
	}

	public void requestEvents() {
		IAppInfo info = ccInc.getAppInfo();
		JSONObject appInfo = new JSONObject();
		Config.putJsonDataSafed(appInfo, "app_id", info.getAppId());
		Config.putJsonDataSafed(appInfo, "app_channel", info.getAppChannel());
		Config.putJsonDataSafed(appInfo, "app_version", info.getAppVersion());
		Config.putJsonDataSafed(appInfo, "province", info.getProvince());
		RequestParams params = new RequestParams();
		// The four app fields travel as one JSON string parameter next to the uid.
		params.put("appinfo", appInfo.toString());
		params.put("uid", ccInc.getUid());
		// Passing the main looper to the handler is what puts onSuccess, and so every listener
		// call, on the UI thread.
		ccInc.getHttpClient().post(200, params, new AsyncHttpResponseHandler(Looper.getMainLooper()) {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {
					// For {"events":{"e1":{"price":4}}} the listener gets one EventEntry with id
					// e1 and a map holding price. A body with no "events" object, or an entry that
					// is not an object, throws JSONException; entries already delivered stay
					// delivered and the rest are dropped.
					JSONObject events = new JSONObject(new String(responseBody)).getJSONObject("events");
					for (Iterator<String> ids = events.keys(); ids.hasNext();) {
						String id = ids.next();
						listener.onEventSuccess(new EventEntry(id, PaymentManager.convertJsonToMap(events.getJSONObject(id))));
					}
				} catch (JSONException e) {
					LogTag.error("request event error: ", e);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				// A failed request is only logged at debug level; no listener call is made and
				// nothing retries.
				LogTag.debug("request event fail[%d]", statusCode);
			}
		});
	}
}
