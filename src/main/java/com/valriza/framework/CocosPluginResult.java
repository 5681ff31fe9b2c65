package com.valriza.framework;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The outcome of a plugin action that CocosCallbackCtx records: a status and a message.
 */
public class CocosPluginResult {

	public enum Status {
		OK, CLASS_NOT_FOUND_EXCEPTION, INVALID_ACTION, ERROR
	}

	private final Status status;
	private final Object message;

	public CocosPluginResult(Status status) {
		this(status, (Object) status.name());
	}

	public CocosPluginResult(Status status, String message) {
		this(status, (Object) message);
	}

	public CocosPluginResult(Status status, JSONObject message) {
		this(status, (Object) message);
	}

	public CocosPluginResult(Status status, JSONArray message) {
		this(status, (Object) message);
	}

	public CocosPluginResult(Status status, byte[] message) {
		this(status, (Object) new String(message));
	}

	public CocosPluginResult(Status status, int message) {
		this(status, (Object) message);
	}

	private CocosPluginResult(Status status, Object message) {
		this.status = status;
		this.message = message;
	}

	public String getMessage() {
		return String.valueOf(message);
	}

	/**
	 * No result keeps its callback open: each one finishes the context.
	 */
	public boolean getKeepCallback() {
		return false;
	}
}
