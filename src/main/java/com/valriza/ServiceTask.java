package com.valriza;

import android.os.RemoteException;

import com.valriza.event.EventHandler;
import com.valriza.payment.PaymentManager;

/**
 * Runs once the service is bound: a service older than the one this SDK ships is stopped and
 * this package's own is bound instead; otherwise the app registers its callback and app info,
 * and asks for its server events, which PaymentManager takes.
 */
final class ServiceTask implements Runnable {

	private final ValriZaApi api;

	ServiceTask(ValriZaApi api) {
		this.api = api;
	}

	@Override
	public void run() {
		try {
			String serviceVersion = api.payService.getCkSdkVersion();
			if (ValriZaApi.compareVersion(Config.SDK_VERSION, serviceVersion) > 0) {
				ValriZaApi.killOldService(api, api.appContext);
				ValriZaApi.bindPayService(api, api.appContext);
				return;
			}
			api.appInfo = api.buildAppInfo(api.appContext);
			api.payService.registerCallback(api.serviceCallback, api.appInfo);
			new EventHandler(api, PaymentManager.getInstance()).requestEvents();
		} catch (RemoteException e) {
			LogTag.error("error: " + e);
		}
	}
}
