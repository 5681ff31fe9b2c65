/*
 * Connectivity states. NetworkStateMonitor starts at UNKNOWN until its receiver handles a
 * broadcast.
 */
package com.valriza;

public enum NetworkState
{
	UNKNOWN, CONNECTED, NOT_CONNECTED;

	private NetworkState() {
		
	}
}
