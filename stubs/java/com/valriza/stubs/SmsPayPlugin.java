/*
 * STAND-IN: the carrier billing plugins (outside SDKs that plugins.xml names) cannot be had here.
 * This plain plugin plays one: it is ready after init_sdk, pays by the SDK's own dialog and SMS
 * with the address and body of the item's pay parameters, and confirms the game's exit.
 */
package com.valriza.stubs;

import com.valriza.Config;
import com.valriza.ItemMapping;
import com.valriza.framework.CocosArgs;
import com.valriza.framework.CocosPlugin;
import com.valriza.payment.ExitCallback;

import java.util.HashMap;
import java.util.Map;

public class SmsPayPlugin extends CocosPlugin {

	private String smsAddress;
	private String smsBody;
	private ExitCallback exitCallback;

	@Override
	protected boolean execute(String action, CocosArgs args) throws Exception {
		if (Config.ACTION_INIT_SDK.equals(action)) {
			isDone = true;
			return true;
		}
		if (Config.ACTION_DO_PAYMENT.equals(action)) {
			smsAddress = getSdkParam("address");
			smsBody = getSdkParam("body");
			Map<String, String> params = new HashMap<String, String>();
			params.put("contentName", getMapper().getAppName());
			params.put(ItemMapping.ITEM_NAME, args.baseArgs.getString(ItemMapping.ITEM_NAME));
			params.put(ItemMapping.ITEM_PRICE, args.baseArgs.getString(ItemMapping.ITEM_PRICE));
			params.put(ItemMapping.ITEM_NUMBER, args.baseArgs.getString(ItemMapping.ITEM_NUMBER));
			showPayDialog(this, params);
			return true;
		}
		if (Config.ACTION_EXIT_GAME.equals(action) && exitCallback != null) {
			exitCallback.onConfirm();
			return true;
		}
		return false;
	}

	// the game's exit reaches the plugins as a message before the exit_game action
	@Override
	public Object onMessage(String id, Object data) {
		if ("exit".equals(id)) {
			exitCallback = (ExitCallback) data;
		}
		return null;
	}

	@Override
	public String getSmsAddress() {
		return smsAddress;
	}

	@Override
	public String getSmsBody() {
		return smsBody;
	}
}
