/*
 * Fetches the ID once, at construction, from the provider that DeviceIdProvider.create returns,
 * and then always hands back that stored value.
 */
package com.valriza;

import android.content.Context;

final class UniqueIdProvider extends DeviceIdProvider
{
	private String uniqueId;

	UniqueIdProvider(Context context)
	{
		uniqueId = create(context).getAndroidId();
	}

	@Override
	public final String getAndroidId()
	{
		return uniqueId;
	}
}
