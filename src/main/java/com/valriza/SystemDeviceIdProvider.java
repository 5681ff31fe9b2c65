/*
 * Reads ANDROID_ID from Settings.System through the context stored by DeviceIdProvider.create,
 * which chooses this reader only below SDK 3.
 */
package com.valriza;

import android.provider.Settings;

final class SystemDeviceIdProvider extends DeviceIdProvider {

	@Override
	public final String getAndroidId() {
		return Settings.System.getString(context.getContentResolver(), Settings.System.ANDROID_ID);
	}

}
