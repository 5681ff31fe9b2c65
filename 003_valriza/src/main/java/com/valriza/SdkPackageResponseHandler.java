/*
 * Stores the server's sdk type, province, channel and version in the app_info row matched by the
 * reply's app id and by the package name of the given app info. It then reports through message 8
 * whether a row changed. It counts requests on a shared AtomicInteger, and when the count drops to
 * zero it posts messages 4 and 3.
 */
package com.valriza;

import android.content.ContentValues;

import com.valriza.db.DBHelper;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.concurrent.atomic.AtomicInteger;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

final class SdkPackageResponseHandler extends AsyncHttpResponseHandler {

    final ServiceMessageHandler service;

    SdkPackageResponseHandler(ServiceMessageHandler valriZaService, AtomicInteger atomicCount, IAppInfo appInfo) {
        this.service = valriZaService;
        this.atomicCount = atomicCount;
        this.ParamsPackageName = appInfo;
    }

    private final AtomicInteger atomicCount;

    private final IAppInfo ParamsPackageName;

    @Override
    public final void onStart() {
        this.atomicCount.incrementAndGet();
    }

    @Override
    public final void onSuccess(int statusCode, Header[] header, byte[] response) {
        try {
            JSONObject json = new JSONObject(new String(response));
            LogTag.debug("get sdk success[%d] { %s }", statusCode, json);
            // A missing key or a wrong type throws JSONException. That exception is logged and
            // skips both the update and message 8, but onFinish still decrements the counter.
            int sdk = json.getInt("sdk");
            String app_id = json.getString("app_id");
            String province = json.getString("province");
            String app_channel = json.getString("app_channel");
            String app_version = json.getString("app_version");
            ContentValues values = new ContentValues();
            values.put(DBHelper.AppInfoColumns.SDK_TYPE, sdk);
            values.put(DBHelper.AppInfoColumns.PROVINCE, province);
            values.put(DBHelper.AppInfoColumns.APP_CHANNEL, app_channel);
            values.put(DBHelper.AppInfoColumns.APP_VERSION, app_version);
            // The app id comes from the reply, but the package name comes from the IAppInfo passed
            // to the constructor. A reply that names an app id not stored with that package
            // updates nothing and posts "0".
            if (this.service.service.dbHelper.update("app_info", values, "app_id=? AND package_name=?", new String[]{app_id, this.ParamsPackageName.getPackage()}) > 0) {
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
        LogTag.debug("get sdk fail[%d]", statusCode);
    }

    @Override
    public final void onFinish() {
        if (this.atomicCount.decrementAndGet() == 0) {
            this.service.service.postMessage(4);
            this.service.service.postMessage(3);
        }
    }
}
