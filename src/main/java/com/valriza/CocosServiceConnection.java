/*
 * Links the service binding to the SDK: on connect the binder is wrapped as IValriZaService,
 * stored in api.payService, and the service task is submitted. On disconnect the field is set back
 * to null.
 */
package com.valriza;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Hands the bound ValriZaService to ValriZaApi; ServiceTask then checks and registers it.
 */
final class CocosServiceConnection implements ServiceConnection {

	private final ValriZaApi api;

	CocosServiceConnection(ValriZaApi api) {
		this.api = api;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		LogTag.debug("onServiceConnected(): " + name);
		api.payService = IValriZaService.Stub.asInterface(service);
		ValriZaApi.submitServiceTask(api);
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		LogTag.debug("onServiceDisconnected(): " + name);
		api.payService = null;
	}
}
