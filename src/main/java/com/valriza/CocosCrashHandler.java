/*
 * Registers as the process-wide uncaught-exception handler and, on a crash, writes a JSON report
 * under "log/": exception text with up to 20 stack frames, SDK version, crash time, and app
 * details when an interface was supplied. Nothing is caught until init has run.
 */
package com.valriza;

import android.app.Activity;
import android.content.Context;

import com.valriza.framework.CocosInterface;
import com.valriza.util.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class CocosCrashHandler implements Thread.UncaughtExceptionHandler {

	public static CocosCrashHandler getInstance() {
		return sHandler;
	}

	/**
	 * Keeps the interface so crash reports can include its app info, then registers using the
	 * interface's activity as context.
	 */
	public void init(CocosInterface ccInc) {
		this.ccInc = ccInc;
		init(ccInc.getActivity());
	}

	public void init(Context ctx) {
		mContext = ctx;
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		LogTag.error("uncaughtException()", ex);
		// If the report failed and a prior handler exists, that handler gets the crash; otherwise
		// an Activity context that is not a ValriZaService kills the process, and any other
		// context forwards to the prior handler, if there is one.
		if (!handleException(ex) && sDefaultHandler != null) {
			sDefaultHandler.uncaughtException(thread, ex);
		} else {
			if (!(mContext instanceof ValriZaService) && mContext instanceof Activity) {
				android.os.Process.killProcess(android.os.Process.myPid());
				System.exit(0);
			} else if (sDefaultHandler != null) {
				sDefaultHandler.uncaughtException(thread, ex);
			}
		}
	}

	private boolean handleException(Throwable ex) {
		if (ex == null) {
			return false;
		}
		try {
			saveCrashInfo2File(ex);
		} catch (Exception e) {
			LogTag.error("saveCrashInfo2File error: ", e);
			return false;
		}
		return true;
	}

	private void saveCrashInfo2File(Throwable ex) throws Exception {
		JSONObject crashMsg = new JSONObject();

		StringBuffer sb = new StringBuffer();
		Writer w = new StringWriter();
		PrintWriter pw = new PrintWriter(w);
		try {
			pw.println(ex.toString());
			int cnt = 0;
			for (StackTraceElement se : ex.getStackTrace()) {
				// The pre-increment stops after 20 frames: cnt reaches 21 on the 21st frame and
				// breaks before printing it.
				if (++cnt > MAX_LOG_SIZE) {
					break;
				}
				pw.println(se.toString());
			}
			pw.flush();
			sb.append(w.toString());
			crashMsg.put("exception", sb);
		} finally {
			pw.close();
			w.close();
		}
		crashMsg.put("sdkversion", "1.5.1");

		long timestamp = System.currentTimeMillis();
		String time = formatter.format(new Date());

		crashMsg.put("crashtime", String.valueOf(timestamp));

		if (ccInc != null) {
			JSONObject appInfo = new JSONObject();
			IAppInfo iInfo = ccInc.getAppInfo();
			appInfo.put("app_id", iInfo.getAppId());
			appInfo.put("app_channel", iInfo.getAppChannel());
			appInfo.put("app_version", iInfo.getAppVersion());
			appInfo.put("province", iInfo.getProvince());
			crashMsg.put("appinfo", appInfo.toString());
		}

		// Joins the local time to the second with the epoch milliseconds, so two crashes in the
		// same second still get different names when their milliseconds differ.
		String fileName = "crash-" + time + "-" + timestamp;

		File file = new FileUtil(mContext, "log/").getFile(fileName, true);
		FileOutputStream fos = new FileOutputStream(file);
		try {
			fos.write(crashMsg.toString().getBytes());
			fos.flush();
		} finally {
			fos.close();
		}
	}

	private Context mContext;
	private static CocosCrashHandler sHandler = new CocosCrashHandler();
	/**
	 * Captured once at class load, before init replaces the default, so it holds whatever handler
	 * was installed earlier, possibly null.
	 */
	private static final Thread.UncaughtExceptionHandler sDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
	private static final int MAX_LOG_SIZE = 20;
	private final DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
	private CocosInterface ccInc;
}
