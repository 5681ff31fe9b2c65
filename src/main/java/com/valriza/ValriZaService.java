/*
 * Runs a long-lived background service that client apps bind to. Each client registers a callback
 * and an app descriptor, and the service keeps one row per app in the app_info table, syncs each
 * app's payment SDK type and switch interval with a server, and uploads logs, pay-type changes and
 * exit reports. Binder calls on ValriZaServiceStub and ticks from CocosDaemonThread mostly become
 * messages for WorkThreadHanlder on a background HandlerThread, which does the database work and
 * starts asynchronous posts through CocosHttpClient. That handler drops every message except
 * COMMAND_KILL_SERVICE until a registration sets inRegisted. Posts that fail are saved as files
 * under log/ and replayed one at a time with backoff.
 */
package com.valriza;

import android.app.ActivityManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.os.Process;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.os.SystemClock;
import android.text.TextUtils;

import com.valriza.db.DBHelper;
import com.valriza.payment.PaymentSdkType;
import com.valriza.util.DownloadTask;
import com.valriza.util.FileUtil;
import com.valriza.util.FileDigest;
import com.valriza.util.PBAESUtils;
import com.valriza.util.NtpClient;
import com.valriza.util.TimeSync;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps itself running in two ways. onDestroy starts the service again while isLocked is true, and
 * the static daemon thread calls startService on every pass, which starts the service whenever
 * isServiceRunning finds none.
 */
public class ValriZaService extends Service {

    /**
     * Holds the callbacks of bound clients. RemoteCallbackList also drops a callback whose process
     * dies. The dispatch methods walk this list and look each callback up in mCallbackMap to learn
     * its package.
     */
    private final RemoteCallbackList<ICallback> mCallbacks = new RemoteCallbackList<ICallback>();
    /**
     * Maps each registered callback to the descriptor it was registered with. It is a concurrent
     * map because binder threads write it in registerCallback and unregisterCallback while the
     * work thread reads it during dispatch.
     */
    private final Map<ICallback, IAppInfo> mCallbackMap = new ConcurrentHashMap<ICallback, IAppInfo>();

    /**
     * This is the extras key read by onStartCommand. Its int value becomes the message code, so a
     * start intent can post any code to the work handler.
     */
    public static final String COMMAND = "command";
    /**
     * This is the only code the work handler accepts before any client has registered. It clears
     * isLocked and stops the service for the start id carried in arg1.
     */
    public static final int COMMAND_KILL_SERVICE = -1;
    /**
     * The REQUEST_ codes are the what values handled by WorkThreadHanlder. Codes 0 to 14 form the
     * older set and codes from 100 up the newer sync and report flow. The binder's sendMessage
     * forwards any code, so the public ones can also be sent by clients.
     */
    private static final int REQUEST_CONNECTIVITY_CHANGED = 0;
    @Deprecated
    private static final int REQUEST_GET_SDK_TYPE = 1;
    @Deprecated
    private static final int REQUEST_UPDATE_SDK_TYPE = 2;
    @Deprecated
    private static final int REQUEST_GET_SDK_SWITCH_TIME = 3;
    private static final int REQUEST_INIT_PAYMENT_SDK = 4;
    private static final int REQUEST_POST_AUTH = 5;
    private static final int REQUEST_GET_NETWORK_TIME = 6;
    private static final int REQUEST_POST_FIRST_ACTIVE = 7;
    @Deprecated
    private static final int REQUEST_POST_UPDATE_RESULT = 8;
    private static final int REQUEST_POST_SDK_SWITCH = 9;
    private static final int REQUEST_POST_LOG = 10;
    private static final int REQUEST_POST_OFFLINE_LOG = 11;
    private static final int REQUEST_POST_OFFLINE_LOG_DATA = 12;
    private static final int REQUEST_SIM_IN_SERVICE = 13;
    @Deprecated
    private static final int REQUEST_GET_CUSTOM_THEME = 14;
    private static final int REQUEST_UPDATE_SDK_INFO = 100;
    private static final int REQUEST_SYNC_SDK_INFO = 101;
    private static final int REQUEST_POST_PAY_TYPE = 102;
    public static final int REQUEST_POST_PAY_TYPE_FIRST = 103;
    @Deprecated
    private static final int REQUEST_UPLOAD_CRASH_INFO = 104;
    public static final int REQUEST_POST_EXIT = 105;

    /**
     * This field is static, so a service instance created later in the same process sees a daemon
     * started by an earlier one. createDaemon starts a thread only while it is null, and the
     * thread checks it on each pass to learn whether it is still the current one.
     */
    private static CocosDaemonThread cocosDaemon;
    private Handler handler;
    private HandlerThread handlerThread;
    private DBHelper helper;
    private Context mContext;
    /**
     * Set by acquireWakeLock and cleared by releaseWakeLock. Because acquire only runs when this
     * is null, repeated acquires without a release never stack.
     */
    private PowerManager.WakeLock wakeLock;
    /**
     * When true, onDestroy starts the service again. onCreate sets it to true. It is cleared by
     * COMMAND_KILL_SERVICE and can be set either way through the binder's lock call.
     */
    private boolean isLocked;
    private ValriZaServiceStub mBinder;
    /**
     * Gates the work handler. It is set by registerCallback and recomputed by unregisterCallback,
     * and while it is false every message except COMMAND_KILL_SERVICE is discarded unhandled,
     * including ones already queued.
     */
    private boolean inRegisted;
    /**
     * Read once in onCreate from test_config.xml. When true, many paths add debug and verbose
     * logging, and REQUEST_POST_LOG also logs the decrypted payload.
     */
    private boolean testMode;

    private ConnectivityManager mConnectMgr;
    private NetworkStateMonitor mConnListener;
    private TelephonyUtility mTelephonyUtility;
    private CocosHttpClient mCocosHttpClient;
    private SimInfo mSimInfo;
    private FileUtil mFileUtil;

    /**
     * The descriptor last passed to setAppInfo, treated as the current app. Pay-type, exit and
     * update-result reports, the daemon's sleep interval and SIM province updates all read it, and
     * each returns early or falls back when it is null.
     */
    private IAppInfo mAppInfo;
    private DownloadTask mDownloadTask;

    /**
     * getNetworkTime sets this to the local clock and then, from its own thread, overwrites it
     * with the NTP-derived time. The value is only used for logging here.
     */
    private long now;

    /**
     * Counts consecutive offline-log post attempts. It goes up when a post starts and back to 0 on
     * success or when connectivity returns. The backoff in REQUEST_POST_OFFLINE_LOG_DATA and the
     * daemon's decision to restart the replay both read it.
     */
    private int mRetryCounter;

    /**
     * Shared by every DownloadTask created here. When a download completes it checks the same
     * cache-dir .lock marker that REQUEST_GET_CUSTOM_THEME checks before starting a download.
     */
    private DownloadTask.DownloadListener mDownloadListener = new DownloadTask.DownloadListener() {

        @Override
        public void onDownloadComplete() {
            final File cacheDir = FileUtil.getCacheDir(mContext);
            final File lock = new File(cacheDir, ".lock");
            if (lock.exists()) {
                return;
            }
        }
    };

    /** Acquires a partial wake lock */
    private void acquireWakeLock() {
        // A new lock is created and acquired only when none is held, so a pass of the daemon holds
        // at most one partial wake lock.
        if (null == wakeLock) {
            final PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "ValriZaService");
            if (null != wakeLock) {
                wakeLock.acquire();
            }
        }
    }

    /** Releases the wake lock */
    private void releaseWakeLock() {
        // The field is cleared after release so that the next acquireWakeLock creates a fresh lock
        // instead of reusing a released one.
        if (null != wakeLock && wakeLock.isHeld()) {
            wakeLock.release();
            wakeLock = null;
        }
    }

    /**
     * Builds a flat JSON object from the declared fields of Build, keyed by field name and holding
     * each value's toString form. Any field that throws while being read is logged and left out,
     * for example one with a null value. Only the crash replay in REQUEST_POST_OFFLINE_LOG_DATA
     * calls this.
     */
    private JSONObject collectDeviceInfo() {
        JSONObject deviceInfo = new JSONObject();
        Field[] fields = Build.class.getDeclaredFields();
        for (Field field : fields) {
            try {
                field.setAccessible(true);
                deviceInfo.put(field.getName(), field.get(null).toString());
            } catch (Exception e) {
                LogTag.error("[ValriZaService] collectDeviceInfo error: ", e);
            }
        }
        return deviceInfo;
    }

    @Deprecated
    private void postGetSdkType(final IAppInfo appInfo, final AtomicInteger atomicCounter) {
        JSONObject jsond = new JSONObject();
        try {
            jsond.put("app_id", appInfo.getAppId());
            jsond.put("app_channel", appInfo.getAppChannel());
            jsond.put("app_version", appInfo.getAppVersion());
            jsond.put("province", appInfo.getProvince());
            // Both arguments are constant strings, so the result of this comparison is fixed for
            // the build. Together with the check below, it decides whether uid and mccmnc go
            // inside the appinfo JSON or into separate form parameters, and only one of the two
            // branches ever runs.
            if (Config.versionCompare("1.5.1", "1.4.9") == -1) {
                jsond.put("uid", getUidData());
                jsond.put("mccmnc", mTelephonyUtility.getTelephonyInfo().getSimOperator());
            }
        } catch (JSONException e) {
            LogTag.error("json error: ", e);
        }
        String appinfo = jsond.toString();

        RequestParams params = new RequestParams();
        params.put("appinfo", appinfo == null ? "" : appinfo);
        if (Config.versionCompare("1.5.1", "1.4.9") >= 0) {
            params.put("uid", getUidData());
            params.put("mccmnc", mTelephonyUtility.getTelephonyInfo().getSimOperator());
        }
        mCocosHttpClient.post(0, params, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                atomicCounter.incrementAndGet();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] binaryData) {
                try {
                    final JSONObject resultJson = new JSONObject(new String(binaryData));
                    if (testMode)
                        LogTag.debug("get sdk success[%d] %s", statusCode, resultJson);

                    // The row is matched on the four identity values the server echoes back, not
                    // on the values that were sent. A response for different identity values
                    // updates a different row, or none, which gives count 0.
                    final int sdkNew = Integer.valueOf(Config.getJsonDataSafed(resultJson, "sdk"));
                    final String app_idCk = Config.getJsonDataSafed(resultJson, "app_id");
                    final String app_channelCk = Config.getJsonDataSafed(resultJson, "app_channel");
                    final String app_versionCk = Config.getJsonDataSafed(resultJson, "app_version");
                    final String provinceCk = Config.getJsonDataSafed(resultJson, "province");

                    final ContentValues values = new ContentValues();
                    values.put("sdk_type", sdkNew);

                    int count = helper.update("app_info", values,
                            "app_id=? AND app_channel=? AND app_version=? AND province=?", new String[] {
                            app_idCk, app_channelCk, app_versionCk, provinceCk
                    });
                    if (count > 0) {
                        postMessage(REQUEST_POST_UPDATE_RESULT, 0, 0, "1", 0L);
                    } else {
                        postMessage(REQUEST_POST_UPDATE_RESULT, 0, 0, "0", 0L);
                    }
                } catch (Exception e) {
                    LogTag.error(e.toString());
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] binaryData, Throwable error) {
                if (testMode)
                    LogTag.debug("get sdk fail[%d]", statusCode);
            }

            @Override
            public void onFinish() {
                // The counter comes back to zero when no request of the batch is still in flight
                // at that moment. Only then are the payment-SDK init dispatch and the switch-time
                // request queued.
                int mainCount = atomicCounter.decrementAndGet();
                if (mainCount == 0) {
                    postMessage(REQUEST_INIT_PAYMENT_SDK);
                    postMessage(REQUEST_GET_SDK_SWITCH_TIME);
                }
            }

        });
    }

    /**
     * Syncs one app with the server. It sends the identity JSON, uid and mccmnc, stores the
     * returned SDK type and switch interval, and reports a changed type. It uses the same counter
     * scheme as postGetSdkType. When the batch drains, it queues the payment-SDK init dispatch and
     * a custom-theme check for mAppInfo.
     */
    private void syncSdkInfo(final IAppInfo appInfo, final AtomicInteger atomicCounter) {
        JSONObject jsond = new JSONObject();
        try {
            jsond.put("app_id", appInfo.getAppId());
            jsond.put("app_channel", appInfo.getAppChannel());
            jsond.put("app_version", appInfo.getAppVersion());
            jsond.put("province", appInfo.getProvince());
        } catch (JSONException e) {
            LogTag.error("[ValriZaService] json error: ", e);
        }
        String appinfo = jsond.toString();

        RequestParams params = new RequestParams();
        params.put("appinfo", appinfo == null ? "" : appinfo);
        params.put("uid", getUidData());
        params.put("mccmnc", mTelephonyUtility.getTelephonyInfo().getSimOperator());
        mCocosHttpClient.post(CocosHttpClient.TYPE_SDK_SYNC_INFO, params, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                atomicCounter.incrementAndGet();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] binaryData) {
                try {
                    final JSONObject resultJson = new JSONObject(new String(binaryData));
                    if (testMode) {
                        LogTag.debug("[ValriZaService] sync sdk info success[%d] %s", statusCode, resultJson);
                    }

                    final String uidCk = Config.getJsonDataSafed(resultJson, "uid");
                    // A response whose uid differs from this device's uid is dropped before
                    // anything is written. onFinish still runs, so the batch counter stays
                    // balanced.
                    if (!uidCk.equals(getUidData())) {
                        return;
                    }
                    // The stored type has to be read before the update below overwrites it, or the
                    // change check would compare the new value with itself.
                    final int tempSdkType = getSdkTypeDb(resultJson);

                    if (testMode) {
                        LogTag.debug("[ValriZaService] sdkTypeDb: " + tempSdkType);
                    }

                    final int sdkType = Integer.valueOf(Config.getJsonDataSafed(resultJson, "sdk"));
                    // The server sends seconds and the table stores milliseconds. For example, a
                    // switchtime of 7200 becomes 7200000, which is two hours and the same as the
                    // default written by insertAppInfo.
                    final int switchInterval = Integer.valueOf(Config.getJsonDataSafed(resultJson,
                            "switchtime")) * 1000;
                    final String app_id = Config.getJsonDataSafed(resultJson, "app_id");
                    final String app_channel = Config.getJsonDataSafed(resultJson, "app_channel");
                    final String app_version = Config.getJsonDataSafed(resultJson, "app_version");
                    final String province = Config.getJsonDataSafed(resultJson, "province");

                    final ContentValues values = new ContentValues();
                    // This comparison is also on constant strings, so the branch is fixed per
                    // build. Inside it, an UNKNOWN type from the server does not erase the stored
                    // type: the current app's own type is written instead, or sdk_type is left out
                    // entirely when no app is set.
                    if (Config.versionCompare("1.5.1", "1.4.10") >= 0) {
                        if (sdkType != PaymentSdkType.UNKNOWN) {
                            values.put("sdk_type", sdkType);
                        } else if (mAppInfo != null) {
                            values.put("sdk_type", mAppInfo.getSdkType());
                        }
                    }
                    values.put("switch_interval", switchInterval);
                    // The update returns the number of changed rows. When nothing matches the
                    // echoed identity, no pay-type report is made.
                    int count = helper.update("app_info", values,
                            "app_id=? AND app_channel=? AND app_version=? AND province=?", new String[] {
                            app_id, app_channel, app_version, province
                    });
                    if (count > 0) {
                        // A report is made only when a row was updated, the server type is known
                        // and it differs from the stored one. For example, stored 2 and server 3
                        // send "1-2-3", while stored 2 and server 2 send nothing.
                        if (tempSdkType != sdkType && sdkType != PaymentSdkType.UNKNOWN) {
                            postMessage(REQUEST_POST_PAY_TYPE, 0, 0, "1-" + tempSdkType + "-" + sdkType, 0L);
                        }
                    }
                } catch (Exception e) {
                    LogTag.error(e.toString());
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] binaryData, Throwable error) {
                if (testMode) {
                    LogTag.debug("[ValriZaService] sync sdk info fail[%d]", statusCode);
                }
            }

            @Override
            public void onFinish() {
                int mainCount = atomicCounter.decrementAndGet();
                if (mainCount == 0) {
                    postMessage(REQUEST_INIT_PAYMENT_SDK);
                    postMessage(REQUEST_GET_CUSTOM_THEME, 0, 0, mAppInfo, 0L);
                }
            }

        });
    }

    /**
     * Reads the stored SDK type of the row that matches the identity echoed in a server response,
     * passing the column value through helper.decrypt. A missing row, a parse failure or any other
     * error gives PaymentSdkType.UNKNOWN. The cursor and database are closed in every case.
     */
    private int getSdkTypeDb(JSONObject resultJson) {
        helper.openDb();
        int tempSdkType = PaymentSdkType.UNKNOWN;
        Cursor cursor = null;
        try {
            final String app_id = Config.getJsonDataSafed(resultJson, "app_id");
            final String app_channel = Config.getJsonDataSafed(resultJson, "app_channel");
            final String app_version = Config.getJsonDataSafed(resultJson, "app_version");
            final String province = Config.getJsonDataSafed(resultJson, "province");
            cursor = helper.query("app_info", null, "app_id=? AND app_channel=? AND app_version=? AND province=?",
                    new String[] {
                    app_id, app_channel, app_version, province
            }, null, null, null);
            // The column text is turned into an int with Integer.valueOf. A value that is not a
            // number throws, and the catch below turns it into UNKNOWN.
            if (cursor.moveToFirst() && cursor.getCount() > 0) {
                tempSdkType = Integer.valueOf(helper.decrypt(cursor.getString(cursor
                        .getColumnIndex("sdk_type"))));
            }
        } catch (Exception e) {
            tempSdkType = PaymentSdkType.UNKNOWN;
            LogTag.error("[ValriZaService] getSdkTypeDb error: ", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            helper.closeDb();
        }
        return tempSdkType;
    }

    /**
     * Returns true only for an app that is no longer installed and whose app_info rows were
     * deleted here. Its layout/<package>/ theme folder is then removed as well. The batch loops
     * skip apps for which this returns true. An installed app, or a missing one that had no row to
     * delete, returns false and is still synced.
     */
    private boolean appInfoFilter(IAppInfo appInfo) {
        PackagesInfo info = new PackagesInfo(mContext);
        ApplicationInfo appTemp = info.getInfo(appInfo.getPackage());
        if (appTemp != null) {
            return false;
        }

        boolean dbResult = false;
        int isSuccess = helper.delete("app_info", "package_name=?", new String[] {
            appInfo.getPackage()
        });
        if (isSuccess > 0) {
            // clear theme
            FileUtil fu = new FileUtil(mContext, "layout/" + appInfo.getPackage() + File.separator);
            fu.deleteFile(fu.getFilePath());
            if (testMode) {
                LogTag.debug("[ValriZaService] Delete AppInfo success.");
            }
            dbResult = true;
        }
        return dbResult;
    }

    /**
     * Sets now to the local clock right away, then on a new thread asks three public NTP pools in
     * turn, stopping at the first that answers. If none answers, now keeps the local time. It then
     * re-queues itself 10 seconds later, so once started it repeats for as long as the handler
     * accepts messages.
     */
    private void getNetworkTime() {
        now = System.currentTimeMillis();
        new Thread() {

            @Override
            public void run() {
                NtpClient client = new NtpClient();
                if (client.requestTime("asia.pool.ntp.org")
                        || client.requestTime("north-america.pool.ntp.org")
                        || client.requestTime("0.africa.pool.ntp.org")) {
                    // The NTP time belongs to the moment recorded in getReferenceRealtime, so the
                    // elapsed time since then is added. For example, NTP time 1,000,000 at
                    // reference 5,000 with elapsed realtime now 8,000 gives 1,003,000.
                    long ntpTime = client.getNtpTime() + SystemClock.elapsedRealtime()
                            - client.getReferenceRealtime();
                    now = ntpTime;
                }
                if (testMode)
                    LogTag.verbose("[ValriZaService] Network time is: %s", formatTime(now));
            }

        }.start();
        // Checking for a pending message keeps a single 10-second chain of repeats even when the
        // code is also posted from elsewhere.
        if (!handler.hasMessages(REQUEST_GET_NETWORK_TIME)) {
            long delay = 10000L;
            postMessage(REQUEST_GET_NETWORK_TIME, delay);
        }
    }

    /**
     * Adds a row for a new app with its identity fields and SDK type. The switch interval starts
     * at 7200000 ms (two hours) until a server sync replaces it. A null descriptor is ignored, and
     * a failed insert, reported as a row id of zero or less, is only logged.
     */
    private void insertAppInfo(IAppInfo appInfo) {
        if (appInfo == null) {
            return;
        }

        long isSuccess = 0;
        final ContentValues values = new ContentValues();
        values.put("app_id", appInfo.getAppId());
        values.put("package_name", appInfo.getPackage());
        values.put("app_channel", appInfo.getAppChannel());
        values.put("app_version", appInfo.getAppVersion());
        values.put("province", appInfo.getProvince());
        values.put("sdk_type", appInfo.getSdkType());
        values.put("switch_interval", 7200000);
        isSuccess = helper.insert("app_info", null, values);
        if (isSuccess > 0) {
            if (testMode) {
                LogTag.debug("[ValriZaService] Insert AppInfo success.");
            }
        } else {
            if (testMode) {
                LogTag.debug("[ValriZaService] Insert AppInfo fail.");
            }
        }
    }

    /**
     * Looks up the row by app_id and package_name and overwrites channel, version, province and
     * SDK type. setAppInfo calls this only when isAppInfoChanged has found that at least one of
     * those fields differs.
     */
    private void updateAppInfo(IAppInfo appInfo) {
        if (appInfo == null) {
            return;
        }

        final ContentValues values = new ContentValues();
        values.put("app_channel", appInfo.getAppChannel());
        values.put("app_version", appInfo.getAppVersion());
        values.put("province", appInfo.getProvince());
        values.put("sdk_type", appInfo.getSdkType());
        final int isSuccess = helper.update("app_info", values, "app_id=? AND package_name=?", new String[] {
                appInfo.getAppId(), appInfo.getPackage()
        });
        if (isSuccess > 0) {
            if (testMode) {
                LogTag.debug("[ValriZaService] Update AppInfo success.");
            }
        }
    }

    /**
     * True when any row has this app_id and package name. A null descriptor or a query error gives
     * false, so setAppInfo then inserts a row.
     */
    private boolean isAppInfoExisted(IAppInfo appInfo) {
        if (appInfo == null) {
            return false;
        }
        boolean dbResult = false;
        final String selection = "app_id=? AND package_name=?";
        helper.openDb();
        Cursor cursor = null;
        try {
            cursor = helper.query("app_info", null, selection, new String[] {
                    appInfo.getAppId(), appInfo.getPackage()
            }, null, null, null);
            int cursorSize = cursor.getCount();
            if (cursorSize > 0) {
                dbResult = true;
            }
        } catch (Exception e) {
            dbResult = false;
            LogTag.error("[ValriZaService] isAppInfoExisted error: ", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            helper.closeDb();
        }
        return dbResult;
    }

    /**
     * True only when a row for this app_id and package exists but none also matches channel,
     * version and province. For example, an app that moves from version 1.0 to 1.1 finds no
     * five-field match, which gives true and an update. A missing row gives false, so the caller
     * inserts instead of updating.
     */
    private boolean isAppInfoChanged(IAppInfo appInfo) {
        if (!isAppInfoExisted(appInfo)) {
            return false;
        }
        boolean dbResult = false;
        final String selection = "app_id=? AND package_name=? AND app_channel=? AND app_version=? AND province=?";
        helper.openDb();
        Cursor cursor = null;
        try {
            cursor = helper.query("app_info", null, selection, new String[] {
                    appInfo.getAppId(), appInfo.getPackage(), appInfo.getAppChannel(), appInfo.getAppVersion(),
                    appInfo.getProvince(),
            }, null, null, null);
            int cursorSize = cursor.getCount();
            if (cursorSize == 0) {
                dbResult = true;
                LogTag.debug("[ValriZaService] AppInfo is changed.");
            }
        } catch (Exception e) {
            dbResult = false;
            LogTag.error("[ValriZaService] isAppInfoChanged error: ", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            helper.closeDb();
        }
        return dbResult;
    }

    /**
     * Walks the callbacks from last to first and calls onInitPaymentSdk only on the first one
     * whose registered package is the top activity's package. At most one client is notified, and
     * none when no registered app is in front. An error in one callback, such as a dead binder or
     * a missing map entry, is logged and the walk goes on.
     */
    private void dispatchInitPaymentSdk() {
        // beginBroadcast and finishBroadcast must pair. An exception inside the loop is caught
        // there, so finishBroadcast is always reached.
        final int i = mCallbacks.beginBroadcast();
        for (int index = i; index > 0; index--) {
            try {
                ICallback cb = mCallbacks.getBroadcastItem(index - 1);
                final String pkgName = mCallbackMap.get(cb).getPackage();
                if (isRunningForeground(mContext, pkgName)) {
                    cb.onInitPaymentSdk();
                    break;
                }
            } catch (Exception e) {
                LogTag.error("[ValriZaService] dispatchInitPaymentSdk error: ", e);
            }
        }
        mCallbacks.finishBroadcast();
    }

    /**
     * Uses the same foreground-only, single-recipient walk as dispatchInitPaymentSdk to call
     * onPostAuth. registerCallback queues it after each registration.
     */
    private void dispatchPostAuth() {
        final int i = mCallbacks.beginBroadcast();
        for (int index = i; index > 0; index--) {
            try {
                ICallback cb = mCallbacks.getBroadcastItem(index - 1);
                final String pkgName = mCallbackMap.get(cb).getPackage();
                if (isRunningForeground(mContext, pkgName)) {
                    cb.onPostAuth();
                    break;
                }
            } catch (Exception e) {
                LogTag.error("[ValriZaService] dispatchPostAuth error: ", e);
            }
        }
        mCallbacks.finishBroadcast();
    }

    /**
     * Uses the same foreground-only, single-recipient walk to call onPostFirstActive. It runs when
     * something posts REQUEST_POST_FIRST_ACTIVE.
     */
    private void dispatchPostFirstActive() {
        final int i = mCallbacks.beginBroadcast();
        for (int index = i; index > 0; index--) {
            try {
                ICallback cb = mCallbacks.getBroadcastItem(index - 1);
                final String pkgName = mCallbackMap.get(cb).getPackage();
                if (isRunningForeground(mContext, pkgName)) {
                    cb.onPostFirstActive();
                    break;
                }
            } catch (Exception e) {
                LogTag.error("[ValriZaService] dispatchPostFirstActive error: ", e);
            }
        }
        mCallbacks.finishBroadcast();
    }

    /**
     * Only mobile and Wi-Fi count. Any other active network type, or no network at all, gives
     * false, which holds back offline-log replay and the retry reset.
     */
    private boolean isActiveNetwork() {
        final NetworkInfo info = mConnectMgr.getActiveNetworkInfo();
        if (info != null && (info.getType() == ConnectivityManager.TYPE_MOBILE
                || info.getType() == ConnectivityManager.TYPE_WIFI)) {
            return true;
        }
        return false;
    }

    /**
     * Reads the device uid from uid_info.xml. If parsing fails, the value comes from
     * GUID.generateUID instead, and this method does not write it back.
     */
    private String getUidData() {
        try {
            UidXmlParser parser = new UidXmlParser(mContext, "uid_info.xml");
            return parser.getUid();
        } catch (Exception e) {
            return GUID.generateUID(mContext);
        }
    }

    /**
     * Gives the uid generation time from the same file, or "0" when it cannot be read.
     */
    private String getUidTime() {
        try {
            UidXmlParser parser = new UidXmlParser(mContext, "uid_info.xml");
            return parser.getUidTime();
        } catch (Exception e) {
            return "0";
        }
    }

    /**
     * Decides how long the daemon sleeps between passes. With no current app it is 10 seconds, so
     * the daemon checks again soon. Otherwise it is the switch_interval stored for the current
     * app's row, found by all five identity fields. A missing row keeps the two-hour default, and
     * an unreadable value or a query error falls back to two hours (7200000 ms).
     */
    private long getSwitchInterval() {
        long interval = 7200000L;
        if (mAppInfo == null) {
            interval = 10000L;
            return interval;
        }
        helper.openDb();
        Cursor cursor = null;
        try {
            final String selection = "app_id=? AND package_name=? AND province=? AND app_channel=? AND app_version=?";
            cursor = helper.query("app_info", null, selection, new String[] {
                    mAppInfo.getAppId(), mAppInfo.getPackage(), mAppInfo.getProvince(), mAppInfo.getAppChannel(),
                    mAppInfo.getAppVersion()
            }, null, null, null);
            if (cursor.moveToFirst() && cursor.getCount() > 0) {
                try {
                    interval = Integer.valueOf(helper.decrypt(cursor.getString(cursor
                            .getColumnIndex("switch_interval"))));
                } catch (NumberFormatException e) {
                    interval = 7200000L;
                }
            }
        } catch (Exception e) {
            interval = 7200000L;
            LogTag.error("[ValriZaService] getSwitchInterval error: ", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            helper.closeDb();
        }
        return interval;
    }

    /**
     * Formats a millisecond timestamp in the device's default time zone. It is only used for the
     * network-time log line.
     */
    private String formatTime(long time) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = new Date(time);
        String dateString = formatter.format(date);
        return dateString;
    }

    /**
     * Gives the package of the top activity of the first task that getRunningTasks(1) reports, or
     * null when there is no ActivityManager.
     */
    private String getCurrentPackage(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(ACTIVITY_SERVICE);
        if (am == null) {
            return null;
        }
        ComponentName cn = am.getRunningTasks(1).get(0).topActivity;
        String currentPackageName = cn.getPackageName();
        return currentPackageName;
    }

    /**
     * Compares the top package with the given one. A null or empty top package never matches, so
     * the dispatch methods then notify nobody.
     */
    public boolean isRunningForeground(Context context, String packageName) {
        boolean result = false;
        String currentPackageName = getCurrentPackage(context);
        if (!TextUtils.isEmpty(currentPackageName) && currentPackageName.equals(packageName)) {
            result = true;
        }
        return result;
    }

    /**
     * The order of setup matters. testMode is read before anything logs with it. The work thread
     * and handler exist before NetworkStateMonitor and the telephony info are given that handler.
     * The daemon starts last, because its first pass posts to the handler and queries the
     * database.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        LogTag.info("[ValriZaService] Service is created.");
        mContext = this;
        CocosCrashHandler.getInstance().init(this);
        // data/uid_info.xml, which getUidData reads, is written here
        GUID.getUid(this);
        mBinder = new ValriZaServiceStub();
        isLocked = true;

        ConfigXmlParser config = null;
        try {
            // The test config is read from the bundled assets first. If that asset cannot be
            // opened, the parser is built from the file name instead.
            InputStream open = getResources().getAssets().open("test_config.xml");
            config = new ConfigXmlParser(this, open);
        } catch (IOException e) {
            config = new ConfigXmlParser(this, "test_config.xml");
        }

        try {
            String value = config.getTestMode();
            // parseBoolean gives true only for "true" in any letter case. A null or any other
            // value leaves test mode off, and an exception from the parser is ignored in the same
            // way.
            testMode = Boolean.parseBoolean(value);
            if (testMode) {
                LogTag.info("[ValriZaService] ********************** ValriZa is on TEST MODE **********************");
            }
        } catch (Exception e) {
            // ignore
        }
        mFileUtil = new FileUtil(mContext, "log/");
        // All message handling, database work and request setup run on this single
        // background-priority thread, so messages are handled one at a time in queue order.
        handlerThread = new HandlerThread("work_thread", Process.THREAD_PRIORITY_BACKGROUND);
        handlerThread.start();
        handler = new WorkThreadHanlder(handlerThread.getLooper());
        TimeSync.getInstance().sync();
        helper = new DBHelper(this);
        mCocosHttpClient = new CocosHttpClient(this, 100, 30000);
        mConnListener = new NetworkStateMonitor();
        // The monitor is given the work handler. Connectivity changes reach the handler the same
        // way a REQUEST_CONNECTIVITY_CHANGED message would.
        mConnListener.register(this);
        mConnListener.addHandler(handler);
        mConnectMgr = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        mSimInfo = new SimInfo(this);
        mDownloadTask = new DownloadTask(mContext);
        mDownloadTask.setDownloadListener(mDownloadListener);
        mTelephonyUtility = new TelephonyUtility(this);
        mTelephonyUtility.registerListener();
        // SIM state changes reach the work handler as REQUEST_SIM_IN_SERVICE, which refreshes the
        // province and resyncs the current app.
        mTelephonyUtility.getTelephonyInfo().registerHandler(handler, REQUEST_SIM_IN_SERVICE);
        createDaemon();
    }

    /**
     * Starts the daemon only when none is recorded, so repeated onCreate calls in one process do
     * not add threads.
     */
    private synchronized void createDaemon() {
        if (cocosDaemon == null) {
            cocosDaemon = new CocosDaemonThread();
            cocosDaemon.start();
            if (testMode)
                LogTag.debug("[ValriZaService] CocosDaemon " + cocosDaemon.getId() + " start.");
        }
    }

    /**
     * Sets the stop flag before interrupting, so a daemon woken from its sleep sees mDone and
     * leaves its loop instead of starting another pass. Clearing the field also makes any other
     * running daemon exit at its next identity check.
     */
    private synchronized void killDaemon() {
        if (cocosDaemon != null) {
            cocosDaemon.stopProcessing();
            cocosDaemon.interrupt();
            if (testMode)
                LogTag.debug("[ValriZaService] CocosDaemon " + cocosDaemon.getId() + " is killed.");
            cocosDaemon = null;
        }
    }

    /**
     * Starts this service by explicit component in its own package, with the interface name as
     * action. It does nothing when isServiceRunning already finds one, and start errors are only
     * logged.
     */
    private void startService(Context context) {
        boolean isStart = isServiceRunning(context);
        if (!isStart) {
            try {
                final Intent i = new Intent(IValriZaService.class.getName());
                i.setComponent(new ComponentName(getPackageName(), ValriZaService.class.getName()));
                context.startService(i);
            } catch (Exception e) {
                LogTag.error("[ValriZaService] startService error: ", e);
            }
        }
    }

    /**
     * Matches on class name only. A running service of this class under any package counts as
     * running, and the package name is used just for logging.
     */
    private boolean isServiceRunning(Context context) {
        final ActivityManager activityManager = (ActivityManager) context.getSystemService(ACTIVITY_SERVICE);
        final List<ActivityManager.RunningServiceInfo> services = activityManager.getRunningServices(Integer.MAX_VALUE);
        final Iterator<ActivityManager.RunningServiceInfo> l = services.iterator();
        while (l.hasNext()) {
            final ActivityManager.RunningServiceInfo si = l.next();
            final String pkg = si.service.getPackageName();
            final String clazz = si.service.getClassName();
            if (ValriZaService.class.getName().equals(clazz)) {
                if (testMode)
                    LogTag.verbose("[ValriZaService] isServiceRunning(): " + pkg + "/" + clazz);
                return true;
            }
        }
        return false;
    }

    private void postMessage(int what) {
        postMessage(what, 0, 0, null, 0);
    }

    private void postMessage(int what, long delayMillis) {
        postMessage(what, 0, 0, null, delayMillis);
    }

    /**
     * Every post goes through sendMessageDelayed on the work handler, so all REQUEST_ codes are
     * handled on the work thread. A delay of 0 queues the message behind the ones already waiting.
     */
    private void postMessage(int what, int arg1, int arg2, Object obj, long delayMillis) {
        handler.sendMessageDelayed(handler.obtainMessage(what, arg1, arg2, obj), delayMillis);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (testMode)
            LogTag.debug("[ValriZaService] onStartCommand(): intent=" + intent + ", flags=" + flags + ", startId="
                    + startId);
        // A null intent, as can arrive when the system restarts a sticky service, and an intent
        // without extras both get the default result and post nothing.
        if (intent == null) {
            return super.onStartCommand(intent, flags, startId);
        }
        Bundle extras = intent.getExtras();
        if (extras == null) {
            return super.onStartCommand(intent, flags, startId);
        }
        // startId travels in arg1 so that COMMAND_KILL_SERVICE can call stopSelf with it. A
        // missing command key reads as 0, which is REQUEST_CONNECTIVITY_CHANGED.
        Message msg = handler.obtainMessage();
        msg.arg1 = startId;
        msg.what = extras.getInt(COMMAND);
        msg.sendToTarget();
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        if (testMode)
            LogTag.debug("[ValriZaService] onBind(): " + intent);
        return mBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        if (testMode)
            LogTag.debug("[ValriZaService] onUnbind(): " + intent);
        return super.onUnbind(intent);
    }

    /**
     * Tears down in order: client callbacks, the work thread, the listeners, the wake lock and the
     * daemon. Then, if isLocked is still true, it starts the service again through startService,
     * which does nothing if a service of this class is already reported as running.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mCallbacks != null) {
            mCallbacks.kill();
        }
        if (handlerThread != null) {
            handlerThread.quit();
        }
        if (mConnListener != null) {
            mConnListener.unregister();
            mConnListener.removeHandler(handler);
        }
        if (mTelephonyUtility != null) {
            mTelephonyUtility.unregisterListener();
            mTelephonyUtility.getTelephonyInfo().unregisterHandler(handler);
        }
        if (mDownloadTask != null) {
            mDownloadTask = null;
        }
        releaseWakeLock();
        killDaemon();
        if (isLocked) {
            startService(mContext);
        }
        LogTag.info("[ValriZaService] Service is destroyed.");
    }

    /**
     * Handles every REQUEST_ code on the work thread. The cases that make HTTP posts return as
     * soon as the request is started, and their handlers later post follow-up messages back to
     * this handler.
     */
    class WorkThreadHanlder extends Handler {

        public WorkThreadHanlder(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {

            // Anything other than the kill command is dropped until a client has registered.
            // Messages queued earlier are also dropped when they come up, not kept for later.
            if (!inRegisted && msg.what != COMMAND_KILL_SERVICE) {
                return;
            }
            if (testMode)
                LogTag.verbose("[ValriZaService] handleMessage(): what=%d", msg.what);
            switch (msg.what) {
                case COMMAND_KILL_SERVICE: {
                    isLocked = false;
                    stopSelf(msg.arg1);
                    break;
                }

                case REQUEST_CONNECTIVITY_CHANGED: {
                    // When a usable network is back, the retry counter is cleared and any pending
                    // replay is replaced with one in one second. This restarts replay even after
                    // the backoff has given up.
                    if (isActiveNetwork()) {
                        if (handler.hasMessages(REQUEST_POST_OFFLINE_LOG)) {
                            handler.removeMessages(REQUEST_POST_OFFLINE_LOG);
                        }
                        mRetryCounter = 0;
                        postMessage(REQUEST_POST_OFFLINE_LOG, 1000L);
                        TimeSync.getInstance().onNetworkChanged();
                    }
                    // Removing the pending init before re-posting merges a burst of connectivity
                    // events into a single dispatch one second after the last one.
                    if (handler.hasMessages(REQUEST_INIT_PAYMENT_SDK)) {
                        handler.removeMessages(REQUEST_INIT_PAYMENT_SDK);
                    }
                    postMessage(REQUEST_INIT_PAYMENT_SDK, 1000L);
                    break;
                }

                case REQUEST_GET_SDK_TYPE: {

                    // Loads every app_info row through helper.decrypt. A row that fails to decode
                    // stops the loading, and the apps read before it are still processed.
                    final ArrayList<IAppInfo> appInfos = new ArrayList<IAppInfo>();
                    helper.openDb();
                    Cursor cursor = helper.query("app_info", null, null, null, null, null, null);
                    try {
                        if (cursor.moveToFirst() && cursor.getCount() > 0) {
                            do {
                                IAppInfo appInfo = new IAppInfo();

                                appInfo.setAppId(helper.decrypt(cursor.getString(cursor
                                        .getColumnIndex("app_id"))));
                                appInfo.setAppChannel(helper.decrypt(cursor.getString(cursor
                                        .getColumnIndex("app_channel"))));
                                appInfo.setAppVersion(helper.decrypt(cursor.getString(cursor
                                        .getColumnIndex("app_version"))));

                                appInfo.setPackage(helper.decrypt(cursor.getString(cursor
                                        .getColumnIndex("package_name"))));
                                appInfo.setProvince(helper.decrypt(cursor.getString(cursor
                                        .getColumnIndex("province"))));

                                appInfos.add(appInfo);

                            } while (cursor.moveToNext());
                        }
                    } catch (Exception e) {
                        LogTag.error("error: ", e);
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                        helper.closeDb();
                    }
                    // One counter is shared by the whole batch, so the follow-up messages in
                    // postGetSdkType's onFinish are meant to go out after the batch rather than
                    // after each app.
                    final AtomicInteger atomicCounter = new AtomicInteger();
                    for (IAppInfo appInfo : appInfos) {

                        boolean filterResult = appInfoFilter(appInfo);
                        if (filterResult) {
                            continue;
                        } else {
                            postGetSdkType(appInfo, atomicCounter);
                        }

                    }
                    break;
                }

                case REQUEST_UPDATE_SDK_TYPE: {

                    // Asks for the SDK type of the single app passed in obj, with its own counter.
                    // A null obj ends handling.
                    if (msg.obj == null) {
                        return;
                    } else {
                        IAppInfo appInfo = (IAppInfo) msg.obj;
                        final AtomicInteger atomicCounter = new AtomicInteger();
                        postGetSdkType(appInfo, atomicCounter);
                    }
                    break;
                }

                case REQUEST_GET_SDK_SWITCH_TIME: {

                    // Sends only the uid. The switchtime in the response, in seconds, is
                    // multiplied by 1000 and written to every app_info row, because the update has
                    // no where clause. The outcome is reported as "1" or "0", and a custom-theme
                    // check for the current app follows.
                    final AtomicInteger atomicCounter = new AtomicInteger();

                    RequestParams params = new RequestParams();
                    params.put("uid", getUidData());
                    mCocosHttpClient.post(3, params, new AsyncHttpResponseHandler() {

                        @Override
                        public void onStart() {
                            atomicCounter.incrementAndGet();
                        }

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, byte[] binaryData) {
                            try {
                                JSONObject jsond = new JSONObject(new String(binaryData));
                                if (testMode)
                                    LogTag.debug("get sdk switchtime success[%d] %s", statusCode, jsond);
                                final int time = jsond.getInt("switchtime") * 1000;
                                final ContentValues values = new ContentValues();
                                values.put("switch_interval", time);
                                int count = helper.update("app_info", values, null, null);
                                if (count > 0) {
                                    postMessage(REQUEST_POST_UPDATE_RESULT, 0, 0, "1", 0L);
                                } else {
                                    postMessage(REQUEST_POST_UPDATE_RESULT, 0, 0, "0", 0L);
                                }
                            } catch (Exception e) {
                                LogTag.error(e.toString());
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, byte[] binaryData, Throwable error) {
                            if (testMode)
                                LogTag.debug("get sdk switchtime fail[%d]", statusCode);
                        }

                        @Override
                        public void onFinish() {
                            int mainCount = atomicCounter.decrementAndGet();
                            if (mainCount == 0) {
                                postMessage(REQUEST_GET_CUSTOM_THEME, 0, 0, mAppInfo, 0L);
                            }
                        }

                    });
                    break;
                }

                case REQUEST_INIT_PAYMENT_SDK: {
                    dispatchInitPaymentSdk();
                    break;
                }

                case REQUEST_POST_AUTH: {
                    dispatchPostAuth();
                    break;
                }

                case REQUEST_GET_NETWORK_TIME: {
                    getNetworkTime();
                    break;
                }

                case REQUEST_POST_FIRST_ACTIVE: {
                    dispatchPostFirstActive();
                    break;
                }

                case REQUEST_POST_UPDATE_RESULT: {
                    // Reports an earlier update outcome for the current app. obj carries "1" when
                    // rows were updated and "0" otherwise, and nothing is sent without a current
                    // app.
                    if (mAppInfo == null)
                        return;
                    JSONObject jsond = new JSONObject();
                    try {
                        jsond.put("app_id", mAppInfo.getAppId());
                        jsond.put("app_channel", mAppInfo.getAppChannel());
                        jsond.put("app_version", mAppInfo.getAppVersion());
                        jsond.put("province", mAppInfo.getProvince());
                    } catch (JSONException e) {
                        LogTag.error("json error: ", e);
                    }
                    String appinfo = jsond.toString();

                    String result = (String) msg.obj;

                    RequestParams params = new RequestParams();
                    if (Config.versionCompare("1.5.1", "1.4.9") >= 0) {
                        params.put("appinfo", appinfo == null ? "" : appinfo);
                    }
                    params.put("result", result);
                    params.put("uid", getUidData());
                    mCocosHttpClient.post(8, params, new AsyncHttpResponseHandler() {

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, byte[] binaryData) {
                            if (testMode)
                                LogTag.debug("update result success");
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, byte[] binaryData, Throwable error) {
                            if (testMode)
                                LogTag.debug("update result fail");
                        }

                    });
                    break;
                }

                // Forwards the string a client passed to postSdkSwitch, together with the uid. The
                // response is ignored and a failure is not saved for replay.
                case REQUEST_POST_SDK_SWITCH: {
                    String result = (String) msg.obj;

                    RequestParams params = new RequestParams();
                    params.put("sr", result);
                    params.put("uid", getUidData());
                    mCocosHttpClient.post(4, params, new AsyncHttpResponseHandler() {

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, byte[] binaryData) {
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, byte[] binaryData, Throwable error) {
                        }

                    });
                    break;
                }

                case REQUEST_POST_LOG: {
                    // arg1 is the type the client gave to postLog. Types 5, 6, 7 and 9 pick the
                    // form field and the offline file name, and any other type leaves both null.
                    // Type 5 names each file with the current milliseconds, so every failed log is
                    // kept separately, while 6, 7 and 9 always use the same name.
                    int requestCode = msg.arg1;
                    String logDataString = (String) msg.obj;

                    String postValue = null;
                    String offlineFilePath = null;
                    switch (requestCode) {
                        case 6:
                            postValue = "deviceinfo";
                            offlineFilePath = "uid";
                            break;
                        case 7:
                            postValue = "deviceinfo";
                            offlineFilePath = "activeuser";
                            break;
                        case 5:
                            postValue = "log";
                            offlineFilePath = System.currentTimeMillis() + "_" + "log";
                            break;
                        case 9:
                            postValue = "deviceinfo";
                            offlineFilePath = "firstactive";
                            break;
                        default:
                            postValue = null;
                            offlineFilePath = null;
                            break;
                    }

                    String encryptData = null;
                    try {
                        // The payload is encrypted with PBAESUtils under a fixed key. If
                        // encryption throws, encryptData stays null and a null value is posted.
                        encryptData = PBAESUtils.encrypt("<log-encryption-key>", logDataString);
                    } catch (Exception e) {
                    }

                    if (testMode) {
                        try {
                            // In test mode the ciphertext is decrypted again only so that the
                            // plain payload can be logged.
                            String decryptData = PBAESUtils.decrypt("<log-encryption-key>", encryptData);
                            LogTag.verbose("[ValriZaService] decryptData: %s", decryptData);
                        } catch (Exception e) {
                        }
                    }

                    final String encryptDataTemp = encryptData;
                    final String offlineFilePathTemp = offlineFilePath;

                    RequestParams params = new RequestParams();
                    params.put(postValue, encryptData);
                    mCocosHttpClient.post(requestCode, params, new AsyncHttpResponseHandler() {

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, byte[] binaryData) {
                        }

                        // A failed post stores the encrypted payload under the chosen name in
                        // log/. The replay picks the request type from that name, so the stored
                        // file is routed the same way as the original post.
                        @Override
                        public void onFailure(int statusCode, Header[] headers, byte[] binaryData, Throwable error) {
                            if (mFileUtil != null) {
                                mFileUtil.writeData(encryptDataTemp, offlineFilePathTemp, false);
                            }
                        }

                    });
                    break;
                }

                // Takes the first entry of log/ and queues it for upload, but only while a usable
                // network is active. An empty or unreadable directory ends the replay chain until
                // something posts this code again.
                case REQUEST_POST_OFFLINE_LOG: {
                    File logDir = null;
                    if (mFileUtil != null) {
                        logDir = mFileUtil.getFilePath();
                    }
                    if (logDir == null) {
                        return;
                    }
                    // listFiles gives no fixed order, so which pending file goes first is up to
                    // the file system.
                    File[] files = logDir.listFiles();
                    if (files == null) {
                        return;
                    }
                    if (files.length > 0) {
                        File logFile = files[0];
                        if (logFile != null) {
                            if (isActiveNetwork()) {
                                postMessage(REQUEST_POST_OFFLINE_LOG_DATA, 0, 0, logFile, 0L);
                            }
                        }
                    }
                    break;
                }

                case REQUEST_POST_OFFLINE_LOG_DATA: {
                    final File logFile = (File) msg.obj;
                    if (testMode)
                        LogTag.debug("[ValriZaService] post offline log file: " + logFile);
                    if (logFile == null) {
                        return;
                    }
                    if (logFile.isFile()) {
                        if (testMode)
                            LogTag.verbose("[ValriZaService] File " + logFile.getName() + " size: " + logFile.length());
                        // Files of 100 KB (102400 bytes) or more are deleted without being sent.
                        // Nothing is queued after such a deletion, so the next file waits for the
                        // next trigger.
                        if (logFile.length() >= 100 * 1024) {
                            if (mFileUtil != null) {
                                mFileUtil.deleteFile(logFile);
                            }
                            return;
                        }
                        String logDataString = null;
                        if (mFileUtil != null) {
                            logDataString = mFileUtil.readData(logFile);
                        }
                        if (TextUtils.isEmpty(logDataString)) {
                            // an empty or unreadable file is dropped, so that the next one is posted
                            if (mFileUtil != null) {
                                mFileUtil.deleteFile(logFile);
                                if (!logFile.exists()) {
                                    postMessage(REQUEST_POST_OFFLINE_LOG);
                                }
                            }
                            return;
                        }
                        final RequestParams params = new RequestParams();

                        // The type comes from the file name, checked in this order. A name such as
                        // "1700000000000_log" matches "log" and is sent as type 5, and
                        // "paytype-1700000000000" matches "paytype". A name that matches none of
                        // these keeps code -1 and a null field name.
                        int requestCode = -1;
                        String postValue = null;
                        String fileName = logFile.getName();
                        if (fileName.contains("log")) {
                            postValue = "log";
                            requestCode = 5;
                        } else if (fileName.contains("uid")) {
                            postValue = "deviceinfo";
                            requestCode = 6;
                        } else if (fileName.contains("activeuser")) {
                            postValue = "deviceinfo";
                            requestCode = 7;
                        } else if (fileName.contains("firstactive")) {
                            postValue = "deviceinfo";
                            requestCode = 9;
                        } else if (fileName.contains("crash")) {
                            requestCode = CocosHttpClient.TYPE_SDK_LOG_UPLOAD;
                        } else if (fileName.contains("paytype")) {
                            requestCode = CocosHttpClient.TYPE_SDK_PAY_INFO;
                        }

                        // Crash files hold JSON, so their fields are copied one by one and then
                        // the uid and a fresh snapshot of Build are added. Pay-type files hold the
                        // JSON written by REQUEST_POST_PAY_TYPE, which is rebuilt into the same
                        // form fields. Every other file is posted as stored.
                        if (requestCode == CocosHttpClient.TYPE_SDK_LOG_UPLOAD) {

                            try {
                                JSONObject logJson = new JSONObject(logDataString);
                                params.put("exception", Config.getJsonDataSafed(logJson, "exception"));
                                params.put("sdkversion", Config.getJsonDataSafed(logJson, "sdkversion"));
                                params.put("crashtime", Config.getJsonDataSafed(logJson, "crashtime"));
                                if (logJson.has("appinfo")) {
                                    params.put("appinfo", logJson.get("appinfo"));
                                }
                            } catch (JSONException e) {
                                LogTag.error("[ValriZaService] json error: ", e);
                            }
                            params.put("uid", getUidData());
                            params.put("deviceinfo", collectDeviceInfo());
                        } else if (requestCode == CocosHttpClient.TYPE_SDK_PAY_INFO) {
                            try {
                                JSONObject logJson = new JSONObject(logDataString);
                                params.put("appinfo",
                                        Config.getJsonDataSafed(logJson, "appinfo"));
                                params.put("result", Config.getJsonDataSafed(logJson, "result"));
                                params.put("updatetime",
                                        Config.getJsonDataSafed(logJson, "updatetime"));
                                if (logJson.has("uid")) {
                                    params.put("uid", logJson.get("uid"));
                                }
                            } catch (JSONException e) {
                                LogTag.error("[ValriZaService] json error: ", e);
                            }
                        } else {
                            params.put(postValue, logDataString);
                        }
                        mCocosHttpClient.post(requestCode, params, new AsyncHttpResponseHandler() {
                            @Override
                            public void onStart() {
                                if (testMode)
                                    LogTag.verbose("[ValriZaService] post log start");
                                // The counter counts attempts, so it is already raised when
                                // onFinish reads it after a failure.
                                mRetryCounter++;
                            }

                            @Override
                            public void onSuccess(int statusCode, Header[] headers, byte[] binaryData) {
                                if (testMode)
                                    LogTag.verbose("[ValriZaService] post log success");
                                // Only a successful post deletes the file. A file whose post
                                // failed stays in log/ for a later round.
                                if (mFileUtil != null) {
                                    mFileUtil.deleteFile(logFile);
                                }
                                mRetryCounter = 0;
                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers, byte[] binaryData, Throwable error) {
                                if (testMode)
                                    LogTag.verbose("[ValriZaService] post log fail");
                            }

                            @Override
                            public void onFinish() {
                                if (testMode)
                                    LogTag.verbose("[ValriZaService] post log finish");
                                // The next round is scheduled only when none is pending. After a
                                // success the counter is 0, so the next file is sent one second
                                // later. After failures the wait is 60000 × (2^n − 1) ms: 60 s
                                // after the first, 180 s after the second and 420 s after the
                                // third. A fourth failure ends the chain until the counter is
                                // reset.
                                if (!handler.hasMessages(REQUEST_POST_OFFLINE_LOG)) {
                                    long delay = 0L;
                                    if (mRetryCounter == 0) {
                                        delay = 1000;
                                    } else if (mRetryCounter <= 3) {
                                        delay = (long) (60 * 1000 * (Math.pow(2, mRetryCounter) - 1));
                                        if (testMode)
                                            LogTag.verbose("[ValriZaService] post log retry: %d, wait: %ds",
                                                    mRetryCounter, delay / 1000);
                                    } else {
                                        return;
                                    }
                                    postMessage(REQUEST_POST_OFFLINE_LOG, delay);
                                }
                            }

                        });
                    }
                    break;
                }

                case REQUEST_SIM_IN_SERVICE: {
                    // When the SIM is in service, the current app's province is refreshed from the
                    // SIM and the app is synced again. With no current app the sync message
                    // carries null and ends at once.
                    boolean inService = mTelephonyUtility.getTelephonyInfo().isSimInService();
                    if (testMode)
                        LogTag.verbose("[ValriZaService] inService: " + inService);
                    if (inService) {
                        if (mAppInfo != null) {
                            mAppInfo.setProvince(mSimInfo.getProvinceCode());
                        }
                        postMessage(REQUEST_UPDATE_SDK_INFO, 0, 0, mAppInfo, 0L);
                    }
                    break;
                }

                case REQUEST_GET_CUSTOM_THEME: {
                    // Sends the MD5 of the stored layout/<package>/customtheme.co, or an empty
                    // string when there is none. The province sent is read from the SIM, not from
                    // the descriptor.
                    IAppInfo appInfo = (IAppInfo) msg.obj;
                    if (appInfo == null) {
                        return;
                    }

                    String fileMD5 = "";
                    final FileUtil fu = new FileUtil(mContext, "layout/" + appInfo.getPackage() + File.separator);
                    File customThemeFile = fu.getFile("customtheme.co");
                    if (customThemeFile.exists()) {
                        try {
                            fileMD5 = FileDigest.md5Hex(customThemeFile);
                        } catch (Exception e) {
                            LogTag.error("[ValriZaService] getFileMD5 error: ", e);
                        }
                    }

                    JSONObject jsond = new JSONObject();
                    try {
                        jsond.put("app_id", appInfo.getAppId());
                        jsond.put("app_channel", appInfo.getAppChannel());
                        jsond.put("app_version", appInfo.getAppVersion());
                        jsond.put("province", mSimInfo.getProvinceCode());
                    } catch (Exception e) {
                        LogTag.error("[ValriZaService] json error: ", e);
                    }
                    String appinfo = jsond.toString();

                    RequestParams params = new RequestParams();
                    params.put("appinfo", appinfo == null ? "" : appinfo);
                    params.put("uid", getUidData());
                    params.put("mccmnc", mTelephonyUtility.getTelephonyInfo().getSimOperator());
                    params.put("md5", fileMD5);
                    mCocosHttpClient.post(12, params, new AsyncHttpResponseHandler() {

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, byte[] binaryData) {
                            try {
                                JSONObject themeJson = new JSONObject(new String(binaryData));
                                if (testMode)
                                    LogTag.debug("[ValriZaService] get custom theme success[%d] %s", statusCode,
                                            themeJson);

                                String url = Config.getJsonDataSafed(themeJson, "url").trim();
                                String md5 = Config.getJsonDataSafed(themeJson, "md5").trim();
                                int status = -1;
                                try {
                                    status = Integer.valueOf(Config.getJsonDataSafed(themeJson, "status"));
                                } catch (Exception e) {
                                }

                                // A url and md5 together start a download, unless the cache-dir
                                // .lock marker exists. An AsyncTask can run only once, so a
                                // PENDING task is started directly and a FINISHED one is replaced
                                // by a new task wired to the same listener and current app. A
                                // RUNNING task is left alone.
                                if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(md5)) {
                                    final File cacheDir = FileUtil.getCacheDir(mContext);
                                    final File lock = new File(cacheDir, ".lock");
                                    if (lock.exists()) {
                                        return;
                                    }

                                    final AsyncTask.Status taskStatus = mDownloadTask.getStatus();
                                    if (testMode)
                                        LogTag.debug("[ValriZaService] download task status: " + status);
                                    if (taskStatus == AsyncTask.Status.PENDING) {
                                        try {
                                            mDownloadTask.execute(url, md5);
                                        } catch (Exception e) {
                                            LogTag.error("[ValriZaService] excute task error! task is PENDING", e);
                                        }
                                    } else if (taskStatus == AsyncTask.Status.FINISHED) {
                                        mDownloadTask = new DownloadTask(mContext);
                                        mDownloadTask.setDownloadListener(mDownloadListener);
                                        mDownloadTask.setAppInfo(mAppInfo);
                                        try {
                                            mDownloadTask.execute(url, md5);
                                        } catch (Exception e) {
                                            LogTag.error("[ValriZaService] excute task error! task is FINISHED", e);
                                        }
                                    }
                                } else {
                                    // Only a response with no url, no md5 and no readable status
                                    // deletes the stored theme file. A response that carries only
                                    // one of url or md5 changes nothing.
                                    if ((TextUtils.isEmpty(url) && TextUtils.isEmpty(md5) && status == -1)
                                            && fu != null) {
                                        File customThemeFile = fu.getFile("customtheme.co");
                                        fu.deleteFile(customThemeFile);
                                    }
                                }
                            } catch (Exception e) {
                                LogTag.error("[ValriZaService] error: ", e);
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, byte[] binaryData, Throwable error) {
                            if (testMode)
                                LogTag.debug("[ValriZaService] get custom theme fail[%d]", statusCode);
                        }

                    });
                    break;
                }

                case REQUEST_UPDATE_SDK_INFO: {

                    // Syncs the single app in obj with a fresh counter, so when it finishes the
                    // init dispatch and theme check follow for this app alone.
                    IAppInfo appInfo = (IAppInfo) msg.obj;
                    if (appInfo == null) {
                        return;
                    }

                    final AtomicInteger atomicCounter = new AtomicInteger();
                    syncSdkInfo(appInfo, atomicCounter);

                    break;
                }

                // The daemon queues this on every pass. It syncs every stored app that is still
                // installed and purges the rows of removed apps through appInfoFilter, using one
                // shared counter for the batch.
                case REQUEST_SYNC_SDK_INFO: {
                    final ArrayList<IAppInfo> appInfos = new ArrayList<IAppInfo>();
                    helper.openDb();
                    Cursor cursor = null;
                    try {
                        cursor = helper.query("app_info", null, null, null, null, null, null);
                        if (cursor.moveToFirst() && cursor.getCount() > 0) {
                            do {
                                IAppInfo appInfo = new IAppInfo();

                                appInfo.setAppId(helper.decrypt(cursor.getString(cursor
                                        .getColumnIndex("app_id"))));
                                appInfo.setAppChannel(helper.decrypt(cursor.getString(cursor
                                        .getColumnIndex("app_channel"))));
                                appInfo.setAppVersion(helper.decrypt(cursor.getString(cursor
                                        .getColumnIndex("app_version"))));

                                appInfo.setPackage(helper.decrypt(cursor.getString(cursor
                                        .getColumnIndex("package_name"))));
                                appInfo.setProvince(helper.decrypt(cursor.getString(cursor
                                        .getColumnIndex("province"))));

                                appInfos.add(appInfo);

                            } while (cursor.moveToNext());
                        }
                    } catch (Exception e) {
                        LogTag.error("[ValriZaService] RequestSyncSdkInfo error: ", e);
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                        helper.closeDb();
                    }
                    final AtomicInteger atomicCounter = new AtomicInteger();
                    for (IAppInfo appInfo : appInfos) {

                        boolean filterResult = appInfoFilter(appInfo);
                        if (filterResult) {
                            continue;
                        } else {
                            syncSdkInfo(appInfo, atomicCounter);
                        }

                    }
                    break;
                }

                // Reports an SDK type change for the current app. obj carries the string built by
                // syncSdkInfo, for example "1-2-3". The update time comes from TimeSync.
                case REQUEST_POST_PAY_TYPE: {
                    if (mAppInfo == null) {
                        return;
                    }
                    JSONObject jsond = new JSONObject();
                    try {
                        jsond.put("app_id", mAppInfo.getAppId());
                        jsond.put("app_channel", mAppInfo.getAppChannel());
                        jsond.put("app_version", mAppInfo.getAppVersion());
                        jsond.put("province", mAppInfo.getProvince());
                    } catch (JSONException e) {
                        LogTag.error("[ValriZaService] json error: ", e);
                    }
                    final String jData = jsond.toString();
                    final String result = (String) msg.obj;
                    final String fileName = "paytype-" + System.currentTimeMillis();

                    RequestParams params = new RequestParams();
                    params.put("appinfo", jData == null ? "" : jData);
                    params.put("result", result);
                    params.put("updatetime", String.valueOf(TimeSync.getInstance().getNetworkTime()));
                    params.put("uid", getUidData());
                    mCocosHttpClient.post(CocosHttpClient.TYPE_SDK_PAY_INFO, params, new AsyncHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, byte[] binaryData) {
                            if (testMode)
                                LogTag.debug("[ValriZaService] post pay type success");
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, byte[] binaryData,
                                Throwable error) {
                            if (testMode)
                                LogTag.debug("[ValriZaService] post pay type fail");
                            // On failure the same fields are saved as JSON in a file named
                            // "paytype-<millis>". The replay recognises that name and rebuilds
                            // these form fields from it. The update time is read again at this
                            // point, not taken from the first attempt.
                            try {
                                JSONObject offlineJson = new JSONObject();
                                offlineJson.put("appinfo", jData == null ? "" : jData);
                                offlineJson.put("result", result);
                                offlineJson.put("updatetime", String.valueOf(TimeSync.getInstance()
                                        .getNetworkTime()));
                                offlineJson.put("uid", getUidData());
                                if (mFileUtil != null) {
                                    mFileUtil.writeData(offlineJson.toString(), fileName, false);
                                }
                            } catch (Exception e) {
                                LogTag.error("[ValriZaService] error: ", e);
                            }
                        }
                    });

                    break;
                }

                // Forwards the client's string as a pay-type report, but only when the current app
                // already has a row in app_info.
                case REQUEST_POST_PAY_TYPE_FIRST: {
                    final String mapToString = (String) msg.obj;
                    if (isAppInfoExisted(mAppInfo)) {
                        postMessage(REQUEST_POST_PAY_TYPE, 0, 0, mapToString, 0L);
                    }
                    break;
                }
                case REQUEST_POST_EXIT: {
                    // obj must hold three "-"-separated parts: enter time, exit time and interval.
                    // For example, "100-250-150" posts entertime 100, exittime 250 and interval
                    // 150. StringTokenizer skips empty parts, so "100--150" gives two tokens and
                    // nothing is sent.
                    final String pm = (String) msg.obj;
                    StringTokenizer st = new StringTokenizer(pm, "-");
                    int tokenLength = st.countTokens();
                    String[] params = new String[tokenLength];
                    int index = 0;
                    while (st.hasMoreTokens()) {
                        params[index++] = st.nextToken();
                    }
                    if (tokenLength == 3 && (!TextUtils.isEmpty(params[0]) && !TextUtils.isEmpty(params[1]))
                            && !TextUtils.isEmpty(params[2])) {
                        if (mAppInfo == null) {
                            return;
                        }

                        JSONObject jsond = new JSONObject();
                        try {
                            jsond.put("app_id", mAppInfo.getAppId());
                            jsond.put("app_channel", mAppInfo.getAppChannel());
                            jsond.put("app_version", mAppInfo.getAppVersion());
                            jsond.put("province", mAppInfo.getProvince());
                        } catch (JSONException e) {
                            LogTag.error("[ValriZaService] json error: ", e);
                        }
                        String appinfo = jsond.toString();

                        RequestParams p = new RequestParams();
                        p.put("appinfo", appinfo == null ? "" : appinfo);
                        p.put("uid", getUidData());
                        p.put("entertime", params[0]);
                        p.put("exittime", params[1]);
                        p.put("interval", params[2]);
                        mCocosHttpClient.post(CocosHttpClient.TYPE_SDK_EXIT, p, new AsyncHttpResponseHandler() {
                            @Override
                            public void onSuccess(int statusCode, Header[] headers, byte[] binaryData) {
                                if (testMode)
                                    LogTag.debug("[ValriZaService] exit success");
                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers, byte[] binaryData, Throwable error) {
                                if (testMode)
                                    LogTag.debug("[ValriZaService] exit fail");
                            }
                        });
                    }
                    break;
                }
                default:
                    break;
            }
        }
    }

    /**
     * Takes a snapshot of the installed applications, including uninstalled ones whose data was
     * kept, sorted by label. appInfoFilter builds a new snapshot for every app it checks.
     */
    class PackagesInfo {
        private final List<ApplicationInfo> appList;

        PackagesInfo(Context context) {
            final Context appContext = context.getApplicationContext();
            final PackageManager pm = appContext.getPackageManager();
            appList = pm.getInstalledApplications(PackageManager.GET_UNINSTALLED_PACKAGES);
            Collections.sort(appList, new ApplicationInfo.DisplayNameComparator(pm));
        }

        /**
         * Searches the snapshot one entry at a time for an exact package-name match. A null
         * package gives null, which appInfoFilter treats as an app that is not installed.
         */
        ApplicationInfo getInfo(String pkg) {
            if (pkg == null)
                return null;
            for (ApplicationInfo info : appList) {
                if (pkg.equals(info.packageName)) {
                    return info;
                }
            }
            return null;
        }
    }

    /**
     * On each pass it holds a wake lock while it makes sure the service is running, queues a full
     * sync and, when no backoff is under way, an offline-log replay. It then sleeps for
     * getSwitchInterval.
     */
    class CocosDaemonThread extends Thread {
        private volatile boolean mDone = false;

        public CocosDaemonThread() {
            super("CocosDaemonThread");
        }

        /**
         * The flag is volatile because killDaemon sets it from another thread. It only takes
         * effect at the top of the loop, so killDaemon also interrupts the sleep.
         */
        public void stopProcessing() {
            mDone = true;
        }

        @Override
        public void run() {
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
            while (true) {
                if (mDone)
                    break;
                synchronized (ValriZaService.this) {
                    // A thread that is no longer the recorded daemon returns here, so after
                    // killDaemon or a replacement only one thread keeps running passes.
                    if (cocosDaemon != this) {
                        LogTag.warn("[ValriZaService] Multiple threads in service");
                        return;
                    }
                }
                try {
                    acquireWakeLock();
                    startService(mContext);

                    if (!handler.hasMessages(REQUEST_SYNC_SDK_INFO)) {
                        postMessage(REQUEST_SYNC_SDK_INFO);
                    }
                    if (!handler.hasMessages(REQUEST_POST_OFFLINE_LOG)) {
                        // A non-zero counter means a backoff chain is active or has given up. The
                        // daemon then leaves replay to that chain or to the next connectivity
                        // change.
                        if (mRetryCounter == 0) {
                            postMessage(REQUEST_POST_OFFLINE_LOG);
                        }
                    }

                    releaseWakeLock();

                    // This is read after the wake lock is released. With no current app it is 10
                    // seconds, otherwise the app's stored interval, two hours by default.
                    final long interval = getSwitchInterval();
                    if (testMode) {
                        LogTag.verbose("[ValriZaService] interval: " + (interval / 1000.0) + "s");
                    }
                    Thread.sleep(interval);
                } catch (InterruptedException e) {
                    LogTag.error("[ValriZaService] Thread is interrupted.");
                }
            }
        }
    }

    /**
     * Binder entry points, run on binder threads. Calls that need network or database follow-up
     * post messages to the work handler. getPaymentSdkType and setAppInfo query the database
     * directly on the calling thread.
     */
    class ValriZaServiceStub extends IValriZaService.Stub {

        @Override
        public void setCkSdkVersion(String version) throws RemoteException {
            // Stores a version in sdk_info.xml. With no stored version, the file is created with
            // the given value even if that value is empty. Otherwise only a non-empty value
            // replaces the stored one.
            SdkVerXmlParser parser = new SdkVerXmlParser(mContext, "sdk_info.xml");
            String defaultVer = parser.getVersion();
            if (TextUtils.isEmpty(defaultVer)) {
                Map<String, String> map = new HashMap<String, String>();
                map.put("sdk_version", version);
                parser.createXml(map);
            } else {
                if (!TextUtils.isEmpty(version)) {
                    parser.setVersion(version);
                }
            }
        }

        @Override
        public String getCkSdkVersion() throws RemoteException {
            // This is the same constant that the version comparisons in this service use as their
            // first argument.
            return "1.5.1";
        }

        @Override
        public void registerCallback(ICallback cb, IAppInfo appInfo) throws RemoteException {
            if (testMode)
                LogTag.debug("[ValriZaService] registerCallback(): cb=" + cb + ", appInfo=" + appInfo);
            // A null descriptor registers nothing and leaves the gate unchanged. A null callback
            // with a descriptor still sets the current app and opens the gate, but no client can
            // then receive dispatches.
            if (appInfo == null) {
                return;
            }
            if (cb != null) {
                mCallbacks.register(cb);
                mCallbackMap.put(cb, appInfo);
            }
            // set first: the work thread drops messages until an app is registered, and
            // setAppInfo already posts the app's sync
            inRegisted = true;
            setAppInfo(appInfo);
            if (mDownloadTask != null) {
                mDownloadTask.setAppInfo(appInfo);
            }
            // The auth dispatch only reaches a client whose package is in the foreground when the
            // message is handled.
            postMessage(REQUEST_POST_AUTH);
        }

        @Override
        public void unregisterCallback(ICallback cb) throws RemoteException {
            if (testMode)
                LogTag.debug("[ValriZaService] unregisterCallback(): cb=" + cb);
            if (cb != null) {
                mCallbacks.unregister(cb);
                mCallbackMap.remove(cb);
            }
            // The gate closes again once the last callback is gone. From then on the work handler
            // discards queued and new messages until the next registration.
            inRegisted = mCallbacks.getRegisteredCallbackCount() > 0;
        }

        @Override
        public int getPaymentSdkType(IAppInfo appInfo) throws RemoteException {
            // Looks up the app's row with the SIM's current province in place of the descriptor's.
            // After a province change, this finds no row until setAppInfo stores the new province,
            // and then returns UNKNOWN.
            if (appInfo == null) {
                return PaymentSdkType.UNKNOWN;
            }
            int sdkType = PaymentSdkType.UNKNOWN;
            helper.openDb();
            Cursor cursor = null;
            try {
                final String selection = "app_id=? AND package_name=? AND province=? AND app_channel=? AND app_version=?";
                cursor = helper.query("app_info", null, selection, new String[] {
                        appInfo.getAppId(), appInfo.getPackage(),
                        mSimInfo.getProvinceCode(),
                        appInfo.getAppChannel(), appInfo.getAppVersion()
                }, null, null, null);
                if (cursor.moveToFirst() && cursor.getCount() > 0) {
                    sdkType = Integer.valueOf(helper.decrypt(cursor.getString(cursor
                            .getColumnIndex("sdk_type"))));
                }
            } catch (Exception e) {
                sdkType = PaymentSdkType.UNKNOWN;
                LogTag.error("[ValriZaService] getPaymentSdkType error: ", e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                helper.closeDb();
            }
            return sdkType;
        }

        @Override
        public void lock(boolean lock) throws RemoteException {
            // false lets the next onDestroy finish without starting the service again, and true
            // brings the restart back.
            isLocked = lock;
        }

        @Override
        public long getNetworkTS() throws RemoteException {
            return TimeSync.getInstance().getNetworkTime();
        }

        @Override
        public void postLog(final int type, String data) throws RemoteException {
            // The log type travels in arg1 and picks the form field and offline file name in
            // REQUEST_POST_LOG.
            postMessage(REQUEST_POST_LOG, type, 0, data, 0L);
        }

        @Override
        public String getSimOperator() throws RemoteException {
            return mTelephonyUtility.getTelephonyInfo().getSimOperator();
        }

        @Override
        public void postSdkSwitch(String data) throws RemoteException {
            postMessage(REQUEST_POST_SDK_SWITCH, 0, 0, data, 0L);
        }

        @Override
        public boolean inServiceState() throws RemoteException {
            // Besides reporting the SIM state, this updates the current app's province in memory
            // when the SIM is in service. The database row is not changed here.
            boolean inService = mTelephonyUtility.getTelephonyInfo().isSimInService();
            if (inService && mAppInfo != null) {
                mAppInfo.setProvince(mSimInfo.getProvinceCode());
            }
            return inService;
        }

        @Override
        public String getUid() throws RemoteException {
            return getUidData();
        }

        @Override
        public String getUidGenTime() throws RemoteException {
            return getUidTime();
        }

        @Override
        public void sendMessage(int what, String obj, long delayMillis) throws RemoteException {
            // Any code can be posted, with a String as obj and the caller's delay. The work
            // handler still drops it while no client is registered.
            postMessage(what, 0, 0, obj, delayMillis);
        }

        @Override
        public void setAppInfo(IAppInfo appInfo) throws RemoteException {
            // The current app is replaced even by a null descriptor or one without an app id. Such
            // a call then stops here, and reports that need a current app do nothing.
            mAppInfo = appInfo;
            if (appInfo == null || TextUtils.isEmpty(appInfo.getAppId())) {
                return;
            }
            if (!isAppInfoExisted(appInfo)) {
                insertAppInfo(appInfo);
            } else {
                if (isAppInfoChanged(appInfo)) {
                    updateAppInfo(appInfo);
                }
            }
            // Whether the app was inserted, updated or unchanged, a sync of this app is queued. It
            // is handled only while the registration gate is open.
            postMessage(REQUEST_UPDATE_SDK_INFO, 0, 0, appInfo, 0L);
        }

    }

}
