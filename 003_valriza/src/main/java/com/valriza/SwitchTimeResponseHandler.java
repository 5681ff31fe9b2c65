/*
 * Reads the switch time from the server reply and stores it in milliseconds in every app_info row,
 * then reports through message 8 whether any row changed. It counts requests on a shared
 * AtomicInteger. When the last one finishes, it posts message 14 with the service's current app
 * info, read at that moment.
 */
package com.valriza;

import android.content.ContentValues;

import com.valriza.db.DBHelper;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.concurrent.atomic.AtomicInteger;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

final class SwitchTimeResponseHandler extends AsyncHttpResponseHandler {

    final ServiceMessageHandler service;

    SwitchTimeResponseHandler(ServiceMessageHandler valriZaService, AtomicInteger atomicCount) {
        this.service = valriZaService;
        this.atomicCount = atomicCount;
    }

    private final AtomicInteger atomicCount;

    @Override
    public final void onStart() {
        this.atomicCount.incrementAndGet();
    }

    @Override
    public final void onSuccess(int statusCode, Header[] header, byte[] response) {
        try {
            JSONObject json = new JSONObject(new String(response));
            LogTag.debug("get sdk switchtime success[%d] { %s }", statusCode, json);
            // the server sends seconds, the table stores milliseconds
            int switchTime = json.getInt("switchtime") * 1000;
            ContentValues values = new ContentValues();
            values.put(DBHelper.AppInfoColumns.SWITCH_INTERVAL, switchTime);
            // A null where clause updates all rows, so an empty table gives 0 and posts "0".
            if (this.service.service.dbHelper.update("app_info", values, null, null) > 0) {
                this.service.service.postMessage(8, 0, "1");
            } else {
                this.service.service.postMessage(8, 0, "0");
            }
        } catch (JSONException e) {
            LogTag.error("error: " + e);
        }
    }

    @Override
    public final void onFailure(int statusCode, Header[] header, byte[] bResponse, Throwable error) {
        LogTag.debug("get sdk switchtime fail[%d]", statusCode);
    }

    @Override
    public final void onFinish() {
        if (this.atomicCount.decrementAndGet() == 0) {
            this.service.service.postMessage(14, 0, this.service.service.currentAppInfo);
        }
    }
}
