/*
 * Gathers device and telephony details as strings or pixel counts for the SDK. Instance getters
 * read from Build, the Wi-Fi service, the file system or the TelephonyInfo built in the
 * constructor, and each call reads its value again rather than caching it. The two screen-size
 * helpers are static and take an Activity instead of the stored Context.
 */
package com.valriza;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.util.DisplayMetrics;

import java.io.File;

public class DeviceInfo
{
    private final Context mContext;
    private final TelephonyInfo mTelephonyInfo;
    
    public DeviceInfo(Context context)
    {
        mContext = context;
        // The TelephonyInfo is built once here from the same Context and reused by every getImei
        // call.
        mTelephonyInfo = new TelephonyInfo(context);
    }
    
    /**
     * 获取Android设备标识符(android ID)
     */
    public String getAndroidID()
    {
        return IAndroidID.newInstance(mContext).getAndroidID();
    }
    
    /**
     * 获取OS版本
     */
    public String getOSVer()
    {
        return Build.VERSION.RELEASE;
    }
    
    /**
     * 获取设备名（如：GT908）
     */
    public String getDeviceName()
    {
        return Build.DEVICE;
    }
    
    /**
     * 获取IMEI
     */
    public String getImei()
    {
        return mTelephonyInfo.getImei();
    }
    
    /**
     * 获取MAC
     */
    public String getMac()
    {
        // Falls back to "0" when the Wi-Fi service or its connection info is unavailable.
        // Otherwise it returns whatever WifiInfo reports, unchanged, including null.
        String temp = "0";
        // The lookup goes through the stored Context, so the result depends on the Context passed
        // to the constructor.
        WifiManager wifi = (WifiManager)mContext.getSystemService(Context.WIFI_SERVICE);
        if (wifi != null)
        {
            WifiInfo info = wifi.getConnectionInfo();
            if (info != null)
            {
                temp = info.getMacAddress();
            }
        }
        return temp;
    }
    
    /**
     * 获取Root状态
     */
    public String getRootStatus()
    {
        boolean root = false;
        try
        {
            // Checks only for an su binary at these two paths. A failure while checking is logged
            // and reported as "false".
            if ((!new File("/system/bin/su").exists()) && (!new File("/system/xbin/su").exists()))
            {
                root = false;
            }
            else
            {
                root = true;
            }
        }
        catch (Exception e)
        {
            LogTag.error("getRootStatus error: ", e);
        }
        
        // The result is the text "true" or "false", not a boolean.
        return String.valueOf(root);
    }
    
    /**
     * 获取手机制造商
     */
    public String getManufacturer()
    {
        return Build.MANUFACTURER;
    }
    
    /**
     * 获取样机名称
     */
    public String getModel()
    {
        return Build.MODEL;
    }
    
    /**
     * 获取屏幕宽像数
     */
    public static int getScreenW(Activity act)
    {
        DisplayMetrics dm = new DisplayMetrics();
        // The width and height come from the Activity's resources, in pixels, for the screen's
        // current orientation.
        dm = act.getResources().getDisplayMetrics();
        
        return dm.widthPixels;
    }
    
    /**
     * 获取屏幕高像数
     */
    public static int getScreenH(Activity act)
    {
        DisplayMetrics dm = new DisplayMetrics();
        dm = act.getResources().getDisplayMetrics();
        
        return dm.heightPixels;
    }
}
