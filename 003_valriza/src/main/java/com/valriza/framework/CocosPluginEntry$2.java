package com.valriza.framework;

import com.valriza.LogTag;

class CocosPluginEntry$2 implements Runnable {
	final CocosPluginEntry entry;
	private final CocosInterface cocosInterface;

	CocosPluginEntry$2(CocosPluginEntry entry, CocosInterface cocosInterface) {
		this.entry = entry;
		this.cocosInterface = cocosInterface;
	}

	/**
	 * Runs on the UI thread; exceptions are caught so they cannot crash the activity.
	 */
	public void run() {
		try {
			this.entry.plugin.initialize(cocosInterface);
		} catch (Exception localException) {
			LogTag.error("initialize plugin error: " + localException);
		}

	}
}
