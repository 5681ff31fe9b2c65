/*
 * Returns the device's Android ID through a factory that picks Settings.System on API levels below
 * 3 and Settings.Secure otherwise.
 */
package com.valriza;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

/**
 * get androidid of this device
 */
abstract class IAndroidID
{
    /**
     * Static and shared by every instance. newInstance must run before getAndroidID, and each
     * later call replaces the context used by all earlier instances.
     */
    protected static Context context;

    /**
     * get androidid
     */
    abstract String getAndroidID();

    static IAndroidID newInstance(Context context)
    {
        IAndroidID.context = context;

        if (Build.VERSION.SDK_INT < 3)
        {
            return new SystemAndroidID();
        }
        else
        {
            return new SecureAndroidID();
        }
    }

    private static class SecureAndroidID extends IAndroidID
    {

        @Override
        public String getAndroidID()
        {
            return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }

    }

    private static class SystemAndroidID extends IAndroidID
    {

        @Override
        public String getAndroidID()
        {
            return Settings.System.getString(context.getContentResolver(), Settings.System.ANDROID_ID);
        }
    }
}
