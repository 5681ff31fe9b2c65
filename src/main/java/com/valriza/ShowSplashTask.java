/*
 * Builds a full-screen, non-cancelable Dialog that shows the bitmap stretched to fill it. The
 * dialog is stored in api.splashDialog, and api.dismissSplash is scheduled on the main looper
 * SPLASH_TIME after show.
 */
package com.valriza;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.ImageView;

/**
 * Shows the splash image full screen on the UI thread, for a few seconds or until hidden.
 */
class ShowSplashTask implements Runnable {

	private static final long SPLASH_TIME = 2000L;

	private final ValriZaApi api;
	private final Activity activity;
	private final Bitmap bitmap;

	ShowSplashTask(ValriZaApi api, Activity activity, Bitmap bitmap) {
		this.api = api;
		this.activity = activity;
		this.bitmap = bitmap;
	}

	@Override
	public void run() {
		// A missing bitmap or a finishing Activity shows nothing and schedules no dismissal.
		if (bitmap == null || activity.isFinishing()) {
			return;
		}
		ImageView image = new ImageView(activity);
		image.setImageBitmap(bitmap);
		image.setScaleType(ImageView.ScaleType.FIT_XY);
		Dialog dialog = new Dialog(activity, android.R.style.Theme_NoTitleBar_Fullscreen);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(image, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		dialog.setCancelable(false);
		// Stored before show, so api.dismissSplash can find this dialog whether the timer fires or
		// it is hidden earlier.
		api.splashDialog = dialog;
		dialog.show();
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				api.dismissSplash();
			}
		}, SPLASH_TIME);
	}
}
