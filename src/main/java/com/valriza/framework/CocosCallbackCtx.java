/*
 * Records plugin results against a callback handle. The success and error overloads wrap their
 * payload in an OK or ERROR CocosPluginResult and all pass through sendPluginResult. Under the
 * object's lock, sendPluginResult stores the result and marks the context finished unless the
 * result asks to keep the callback. Results sent after it is finished only log a warning.
 */
package com.valriza.framework;

import com.valriza.LogTag;

import org.json.JSONArray;
import org.json.JSONObject;

public class CocosCallbackCtx {
	/**
	 * Handle passed in at construction; used here only by getCallback and in the warning text.
	 */
	private final Object callback;
	private boolean finished;
	private int changingThreads;
	private CocosPluginResult result;

	public CocosCallbackCtx(Object callback) {
		this.callback = callback;
	}

	public boolean isFinished() {
		return finished;
	}

	public boolean isChangingThreads() {
		return changingThreads > 0;
	}

	public Object getCallback() {
		return callback;
	}

	public void sendPluginResult(CocosPluginResult pluginResult) {
		synchronized (this) {
			// Stored before the finished check, so even a late second result replaces what
			// getPluginResult returns.
			result = pluginResult;
			if (finished) {
				LogTag.warn("Attempted to send a second callback for ID: "
						+ callback + ", result was: "
						+ pluginResult.getMessage());
			} else {
				// With keepCallback set the context stays open, so further results are accepted
				// without a warning.
				finished = !pluginResult.getKeepCallback();
			}
		}
	}

	public CocosPluginResult getPluginResult() {
		return result;
	}

	public void success(JSONObject message) {
		sendPluginResult(new CocosPluginResult(CocosPluginResult.Status.OK, message));
	}

	public void success(String message) {
		sendPluginResult(new CocosPluginResult(CocosPluginResult.Status.OK, message));
	}

	public void success(JSONArray message) {
		sendPluginResult(new CocosPluginResult(CocosPluginResult.Status.OK, message));
	}

	public void success(byte[] message) {
		sendPluginResult(new CocosPluginResult(CocosPluginResult.Status.OK, message));
	}

	public void success(int message) {
		sendPluginResult(new CocosPluginResult(CocosPluginResult.Status.OK, message));
	}

	public void success() {
		sendPluginResult(new CocosPluginResult(CocosPluginResult.Status.OK));
	}

	public void error(JSONObject message) {
		sendPluginResult(new CocosPluginResult(CocosPluginResult.Status.ERROR, message));
	}

	public void error(String message) {
		sendPluginResult(new CocosPluginResult(CocosPluginResult.Status.ERROR, message));
	}

	public void error(int message) {
		sendPluginResult(new CocosPluginResult(CocosPluginResult.Status.ERROR, message));
	}
}
