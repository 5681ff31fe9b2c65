package com.valriza.framework;

import org.json.JSONObject;

/**
 * The raw JSON arguments of a plugin action, handed to CocosPlugin.execute; may hold null.
 */
public class CocosArgs {

	public final JSONObject baseArgs;

	public CocosArgs(JSONObject args) {
		this.baseArgs = args;
	}
}
