/*
 * Supplies application identity for reports. Id, name and version come from the item mapper held
 * by the Cocos interface, and the package name comes from its activity context.
 */
package com.valriza;

import android.content.Context;

import com.valriza.framework.CocosInterface;

public final class AppInfoProvider {

	private final Context context;
	private final ItemMapping itemMapper;

	public AppInfoProvider(CocosInterface cocosInterface) {
		context = cocosInterface.getActivity();
		itemMapper = cocosInterface.getItemMapper();
	}

	public final String getAppId() {
		return itemMapper.getAppID();
	}

	public final String getAppName() {
		return itemMapper.getAppName();
	}

	public final String getAppVersion() {
		return itemMapper.getAppVer();
	}

	public final String getPackageName() {
		return context.getPackageName();
	}
}
