package com.valriza;

import android.app.Activity;

/**
 * Shows the operator's splash image from the assets under splash/.
 */
final class ShowImageTask implements Runnable {

	private final ValriZaApi api;
	private final Activity activity;
	private final int operator;

	ShowImageTask(ValriZaApi api, Activity activity, int operator) {
		this.api = api;
		this.activity = activity;
		this.operator = operator;
	}

	@Override
	public void run() {
		new ShowSplashTask(api, activity, ValriZaApi.loadSplashImage(activity, operator)).run();
	}
}
