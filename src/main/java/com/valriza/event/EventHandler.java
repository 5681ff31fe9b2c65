package com.valriza.event;

import android.os.Looper;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.valriza.IAppInfo;
import com.valriza.LogTag;
import com.valriza.framework.CocosInterface;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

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
		try {
			appInfo.put("app_id", info.getAppId());
			appInfo.put("app_channel", info.getAppChannel());
			appInfo.put("app_version", info.getAppVersion());
			appInfo.put("province", info.getProvince());
		} catch (JSONException e) {
			LogTag.error("json error: ", e);
		}
		RequestParams params = new RequestParams();
		params.put("appinfo", appInfo.toString());
		params.put("uid", ccInc.getUid());
		ccInc.getHttpClient().post(200, params, new AsyncHttpResponseHandler(Looper.getMainLooper()) {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {
					JSONObject events = new JSONObject(new String(responseBody)).getJSONObject("events");
					for (Iterator<String> ids = events.keys(); ids.hasNext();) {
						String id = ids.next();
						JSONObject event = events.getJSONObject(id);
						Map<String, Object> values = new HashMap<String, Object>();
						for (Iterator<String> keys = event.keys(); keys.hasNext();) {
							String key = keys.next();
							values.put(key, event.get(key));
						}
						listener.onEventSuccess(new EventEntry(id, values));
					}
				} catch (JSONException e) {
					LogTag.error("request event error: ", e);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				LogTag.debug("request event fail[%d]", statusCode);
			}
		});
	}
}
