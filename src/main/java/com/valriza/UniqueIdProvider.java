package com.valriza;

import android.content.Context;

final class UniqueIdProvider extends DeviceIdProvider
{
	private String uniqueId;

	UniqueIdProvider(Context context)
	{
		uniqueId = "";
		DeviceIdProvider deviceIdProvider = create(context);
		uniqueId = deviceIdProvider.getAndroidId();
	}

	@Override
	public final String getAndroidId()
	{
		return uniqueId;
	}
}
