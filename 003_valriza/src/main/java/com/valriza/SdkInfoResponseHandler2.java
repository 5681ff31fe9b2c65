/*
 * Writes the server's sdk value into the app_info row that matches the app id, channel, version
 * and province in the same reply, then reports through message 8 whether a row changed. Handlers
 * that share one AtomicInteger count their requests in flight, and the one that brings the count
 * back to zero posts messages 4 then 3.
 */
package com.valriza;

import android.content.ContentValues;

import com.valriza.db.DBHelper;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.concurrent.atomic.AtomicInteger;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

final class SdkInfoResponseHandler2 extends AsyncHttpResponseHandler {

    final ServiceMessageHandler service;

    SdkInfoResponseHandler2(ServiceMessageHandler valriZaService, AtomicInteger atomicCount) {
        this.service = valriZaService;
        this.atomicCount = atomicCount;
    }

    private final AtomicInteger atomicCount;

    @Override
    public final void onStart() {
        this.atomicCount.incrementAndGet();
    }

    @Override
    public final void onSuccess(int statusCode, Header[] headers, byte[] response) {
        try {
            JSONObject json = new JSONObject(new String(response));
            LogTag.debug("get sdk success[%d] { %s }", statusCode, json);
            int sdk = json.getInt("sdk");
            ContentValues values = new ContentValues();
            values.put(DBHelper.AppInfoColumns.SDK_TYPE, sdk);
            // A row matches only when all four fields are equal, and update encrypts these
            // arguments so they compare against the stored values. A count of 0, or -1 on a
            // database error, posts "0".
            if (this.service.service.dbHelper.update("app_info", values, "app_id=? AND app_channel=? AND app_version=? AND province=?", new String[]{json.getString("app_id"), json.getString("app_channel"), json.getString("app_version"), json.getString("province")}) > 0) {
                this.service.service.postMessage(8, 0, "1");
            } else {
                this.service.service.postMessage(8, 0, "0");
            }
        } catch (JSONException e) {
            LogTag.error("error: " + e);
        }
    }

    @Override
    public final void onFailure(int statusCode, Header[] headers, byte[] bResponse, Throwable error) {
        LogTag.debug("get sdk fail[%d]", statusCode);
    }

    @Override
    public final void onFinish() {
        // onFinish runs after success and after failure. With two requests started, the count goes
        // 2, 1, 0, and only the second finish posts.
        if (this.atomicCount.decrementAndGet() == 0) {
            this.service.service.postMessage(4);
            this.service.service.postMessage(3);
        }
    }
}
