/*
 * Gathers device details: an ID from UniqueIdProvider, the telephony device ID when a SIM is
 * present, the Wi-Fi MAC address with its colons removed, and whether an su binary exists in
 * either of two system folders. Each call queries the system again; only the DualSimTelephony
 * helper is built once, in the constructor.
 */
package com.valriza;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import java.io.File;

public final class DeviceInfo
{
	private final Context context;
	private final DualSimTelephony phoneInfo;

	public DeviceInfo(Context context)
	{
		this.context = context;
		phoneInfo = new DualSimTelephony(context);
	}
	public final String getUniqueId()
	{
		// A new provider is built on every call, so the ID is fetched afresh each time.
		UniqueIdProvider uniqueIdProvider = new UniqueIdProvider(context);
		return uniqueIdProvider.getAndroidId();
	}
	public final String getPhoneInfo()
	{
		// Without a SIM the result is an empty string, never null.
		String imsi = "";
		if (phoneInfo.hasSim())
			imsi = phoneInfo.getDeviceId();
		return imsi;
	}
	public final String getMacAddress()
	{
		// "0" is returned when the Wi-Fi service or its connection info is missing; an empty or
		// null address from getMacAddress is returned as it came. "aa:bb:cc:dd:ee:ff" becomes
		// "aabbccddeeff".
		String mac = "0";
		
		WifiManager wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
		if (wifiManager != null)
		{
			WifiInfo wifiInfo = wifiManager.getConnectionInfo();
			if (wifiInfo != null)
			{
				mac = wifiInfo.getMacAddress();
				if (!TextUtils.isEmpty(mac))
					mac = mac.replace(":", "");
			}
		}
		
		return mac;
	}
	/**
	 * The answer is the text "true" or "false"; an exception while probing files gives "false".
	 */
	public static String isRooted()
	{
		boolean rooted = false;
		try
		{
			File file = new File("/system/bin/su");
			if (file.exists())
			{
				rooted = true;
				return String.valueOf(rooted);
			}

			file = new File("/system/xbin/su");
			if (file.exists())
			{
				rooted = true;
				return String.valueOf(rooted);
			}
			rooted = false;
		}
		catch (Exception e)
		{
			LogTag.error("get root status error: " + e);
			rooted = false;
		}

		return String.valueOf(rooted);
	}
}
