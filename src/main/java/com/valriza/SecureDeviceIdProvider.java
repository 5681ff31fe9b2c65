package com.valriza;

import android.provider.Settings;

final class SecureDeviceIdProvider extends DeviceIdProvider {

	@Override
	public final String getAndroidId() {
		// Reads ANDROID_ID from Settings.Secure through the shared static context.
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

}
