package com.valriza;

import com.valriza.framework.CocosInterface;

public final class ValriZaApiWrapper {

	private final ValriZaApi api;
	
	/**
	 * The cast throws ClassCastException unless the given interface is a ValriZaApi.
	 */
	public ValriZaApiWrapper(CocosInterface api) {
		this.api = (ValriZaApi)api;
	}
	
	public final String getUid() {
		return api.getUid();
	}
	
	public final String getUidGenTime() {
		return api.getUidGenTime();
	}
}
