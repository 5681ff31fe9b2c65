package com.valriza.framework;

import com.valriza.LogTag;

class CocosPluginEntry$1 implements Runnable {
	final CocosPluginEntry entry;
	private final CocosInterface cocosInterface;

	CocosPluginEntry$1(CocosPluginEntry entry, CocosInterface cocosInterface) {
		this.entry = entry;
		this.cocosInterface = cocosInterface;
	}

	/**
	 * Runs on the thread pool; initialize errors are logged, not rethrown.
	 */
	public void run() {
		try {
			this.entry.plugin.initialize(cocosInterface);
		} catch (Exception localException) {
			LogTag.error("initialize plugin error: " + localException);
		}
	}
}
