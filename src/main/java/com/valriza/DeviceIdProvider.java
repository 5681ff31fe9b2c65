/*
 * Chooses how to read the Android ID by SDK level: below 3 it uses Settings.System, otherwise
 * Settings.Secure. Both readers use the static context stored here, so the latest create call sets
 * it for every instance.
 */
package com.valriza;

import android.content.Context;

abstract class DeviceIdProvider {

    protected static Context context;

    static DeviceIdProvider create(Context context) {
        DeviceIdProvider.context = context;
        if(Integer.parseInt(android.os.Build.VERSION.SDK) < 3)
            return new SystemDeviceIdProvider();
        else
            return new SecureDeviceIdProvider();
    }
    
    abstract String getAndroidId();

}
