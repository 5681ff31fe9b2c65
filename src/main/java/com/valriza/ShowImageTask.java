package com.valriza;

import android.app.Activity;

/**
 * Shows the operator's splash image from the assets under splash/.
 */
final class ShowImageTask extends ShowSplashTask {

	ShowImageTask(ValriZaApi api, Activity activity, int operator) {
		super(api, activity, ValriZaApi.loadSplashImage(activity, operator));
	}
}
