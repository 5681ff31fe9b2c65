/*
 * Installs itself as the process-wide handler for uncaught exceptions and records the app version
 * and the Build fields. It writes an encrypted crash report to the log cache directory and then
 * ends the process. init must be called first, because the handler reads the stored context and
 * the previous default handler.
 */
package com.valriza.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Process;

import com.valriza.CacheDirectory;
import com.valriza.LogTag;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public final class CrashHandler implements Thread.UncaughtExceptionHandler {
    /**
     * Created eagerly, so getInstance never returns null.
     */
    private static CrashHandler instance = new CrashHandler();
    private Context context;
    private Thread.UncaughtExceptionHandler defaultHandler;
    /**
     * Entries accumulate across crashes in the same process, and a repeated key overwrites its
     * earlier value.
     */
    private final Map<String, String> deviceInfo = new HashMap<>();
    private final DateFormat dateFormat = new SimpleDateFormat(
            "yyyy-MM-dd-HH-mm-ss");

    private CrashHandler() {
    }

    public static CrashHandler getInstance() {
        return instance;
    }

    public final void init(Context context) {
        this.context = context;
        // The previous handler is kept so that a null throwable can still be passed on to it.
        this.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public final void uncaughtException(Thread thread, Throwable throwable) {
        boolean handled = true;
        // Only a null throwable is treated as unhandled. Any real exception is recorded here and
        // never reaches the previous handler.
        if (throwable == null) {
            handled = false;
        } else {
            CrashHandler crashHandler = this;
            Context context = crashHandler.context;
            try {
                PackageManager packageManager = context
                        .getPackageManager();
                PackageInfo packageInfo = packageManager.getPackageInfo(
                        context.getPackageName(), PackageManager.GET_ACTIVITIES);
                if (packageInfo != null) {
                    // A missing versionName is recorded as the literal text null.
                    String versionName = packageInfo.versionName == null ? "null" : packageInfo.versionName;
                    String versionCode = String.valueOf(packageInfo.versionCode);
                    crashHandler.deviceInfo.put("versionName", versionName);
                    crashHandler.deviceInfo.put("versionCode", versionCode);
                }
            } catch (PackageManager.NameNotFoundException e) {
                LogTag.error("an error occured when collect package info", e);
            }
            // Reads every Build field reflectively with a null receiver. Instance fields or null
            // values throw; each failure is logged and skipped, and the loop continues.
            Field[] declaredFields = Build.class.getDeclaredFields();
            int length = declaredFields.length;
            for (int i = 0; i < length; i++) {
                Field field = declaredFields[i];
                try {
                    field.setAccessible(true);
                    crashHandler.deviceInfo.put(field.getName(), field.get(null).toString());
                } catch (Exception e) {
                    LogTag.error("an error occured when collect crash info", e);
                }
            }
            crashHandler.saveCrashLog(throwable);
        }
        // With a null throwable and no previous handler, control falls through to the sleep and
        // kill below.
        if (!handled && this.defaultHandler != null) {
            this.defaultHandler.uncaughtException(thread, throwable);
            return;
        }
        try {
            // Waits three seconds, then kills its own process and exits with status 1, so the app
            // does not keep running after a crash.
            Thread.sleep(3000);
        } catch (InterruptedException e) {
            LogTag.error("error: " + e);
        }
        Process.killProcess(Process.myPid());
        System.exit(1);
    }

    /**
     * Builds one key=value line for each collected entry, appends the stack trace and logs the
     * whole report. It then writes the report, encrypted with AesCipher, to a new file and returns
     * the file name, or null if writing fails.
     */
    private String saveCrashLog(Throwable throwable) {
        StringBuffer stringBuffer = new StringBuffer();
        for (Map.Entry entry : deviceInfo.entrySet()) {
            String key = (String) entry.getKey();
            String value = (String) entry.getValue();
            stringBuffer.append(String.valueOf(key) + "=" + value + "\n");
        }
        StringWriter stringWriter = new StringWriter();
        PrintWriter printWriter = new PrintWriter(stringWriter);
        throwable.printStackTrace(printWriter);
        // printStackTrace already includes the Caused by sections, so each cause in the chain
        // appears again in full after the top trace.
        for (Throwable cause = throwable.getCause(); cause != null; cause = cause.getCause()) {
            cause.printStackTrace(printWriter);
        }
        printWriter.close();
        stringBuffer.append(stringWriter.toString());
        LogTag.error("crash info: " + stringBuffer);
        try {
            long currentTimeMillis = System.currentTimeMillis();
            String format = this.dateFormat.format(new Date());
            // Combines the formatted local time with epoch milliseconds, so two crashes within the
            // same second still get different names.
            String fileName = "crash-" + format + "-" + currentTimeMillis;

            File createFile = new CacheDirectory("log/").createFile(fileName);
            FileOutputStream fileOutputStream = new FileOutputStream(createFile);
            // The file holds the text returned by AesCipher.encrypt, not plain text, so it must be
            // decrypted with the same key before it can be read.
            fileOutputStream.write(AesCipher.encrypt("CRASH_LOG_KEY_PLACEHOLDER", stringBuffer.toString()).getBytes());
            fileOutputStream.close();
            return fileName;
        } catch (Exception e) {
            LogTag.error("an error occured while writing file...", e);
            return null;
        }
    }
}
