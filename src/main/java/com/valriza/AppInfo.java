/*
 * Gathers application identity for reporting: ID, name, version and channel come from the item
 * mapper, the package name from the activity context, and the SDK version is a fixed string.
 */
package com.valriza;

import android.content.Context;

import com.valriza.framework.CocosInterface;

public class AppInfo {

	private final Context mContext;
	private final ItemMapping mMapper;

	public AppInfo(CocosInterface ci) {
		mContext = ci.getActivity();
		mMapper = ci.getItemMapper();
	}

	public String getAppID() {
		return mMapper.getAppID();
	}

	public String getSDKVer() {
		return "1.5.1";
	}

	public String getAppName() {
		return mMapper.getAppName();
	}

	public String getAppVer() {
		return mMapper.getAppVer();
	}

	public String getPackgeName() {
		return mContext.getPackageName();
	}

	public String getAppChannel() {
		return mMapper.getChannelID();
	}
}
