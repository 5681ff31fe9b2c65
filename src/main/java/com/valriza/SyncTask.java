package com.valriza;

import com.valriza.framework.CocosPlugin;

import java.util.HashMap;
import java.util.Map;

/**
 * The service has synced the SDK type: read it again, keep it with the province for
 * PaymentManager, and initialise that type's plugin on the UI thread.
 */
final class SyncTask implements Runnable {

	private final ValriZaApi api;

	SyncTask(ValriZaApi api) {
		this.api = api;
	}

	@Override
	public void run() {
		final int sdkType = api.getPaymentSdkType();
		Map<String, String> items = new HashMap<String, String>();
		items.put("sdkType", String.valueOf(sdkType));
		items.put("province", new SimInfo(api.appContext).getProvinceCode());
		api.saveSharedPreferences("valriza_sdk_type", items);
		api.getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				CocosPlugin plugin = api.pluginManager.getPlugin(sdkType);
				if (plugin != null && !plugin.isDone) {
					api.exec(sdkType, Config.ACTION_INIT_SDK, null, null);
				}
			}
		});
	}
}
