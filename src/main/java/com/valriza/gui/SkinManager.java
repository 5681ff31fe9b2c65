package com.valriza.gui;

import android.app.Activity;

import com.valriza.LogTag;
import com.valriza.ValriZaApi;
import com.valriza.util.DownloadTask;
import com.valriza.util.FileUtil;

import java.io.File;
import java.util.zip.ZipFile;

/**
 * The payment dialog's skin: a layout class by name, and the custom theme zip
 * (layout/<package>/customtheme.co) that its images come from first.
 */
public class SkinManager {

	private static final String DEFAULT_LAYOUT = "com.valriza.gui.CustomPaymentLayout";
	private static SkinManager instance;

	public static synchronized SkinManager getInstance() {
		if (instance == null) {
			instance = new SkinManager();
		}
		return instance;
	}

	/**
	 * The named layout, or the default one when it cannot be made.
	 */
	public PaymentLayoutModel getLayout(String layoutClass) {
		try {
			return (PaymentLayoutModel) Class.forName(layoutClass).newInstance();
		} catch (Exception e) {
			LogTag.warn("getLayout(" + layoutClass + "): " + e);
			return new CustomPaymentLayout();
		}
	}

	/**
	 * The custom theme zip, or null when there is none.
	 */
	public ZipFile getZipFile() {
		Activity activity = ValriZaApi.getInstance().getActivity();
		try {
			File theme = new FileUtil(activity, "layout/" + activity.getPackageName() + File.separator).getFile("customtheme.co");
			return theme.exists() ? new ZipFile(theme) : null;
		} catch (Exception e) {
			LogTag.error("getZipFile error: " + e);
			return null;
		}
	}

	/**
	 * Downloads the custom theme; it is kept once its md5 matches.
	 */
	public void getCustomTheme(String url, String md5) {
		ValriZaApi api = ValriZaApi.getInstance();
		DownloadTask task = new DownloadTask(api.getActivity());
		task.setAppInfo(api.getAppInfo());
		task.execute(url, md5);
	}
}
