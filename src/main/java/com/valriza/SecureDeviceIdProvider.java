package com.valriza;

import android.provider.Settings;

final class SecureDeviceIdProvider extends DeviceIdProvider {

	@Override
	public final String getAndroidId() {
		// Reads "android_id" from Settings.Secure through the shared static context.
		return Settings.Secure.getString(context.getContentResolver(), "android_id");
	}

}
