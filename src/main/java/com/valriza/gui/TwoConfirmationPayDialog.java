package com.valriza.gui;

import android.app.Dialog;
import android.content.Context;

import com.valriza.framework.CocosPlugin;
import com.valriza.payment.PaymentManager;

import java.util.Map;

/**
 * The second confirmation before paying: confirm sends the payment SMS and closes both dialogs,
 * back returns to the payment dialog.
 */
public class TwoConfirmationPayDialog extends TwoConfirmationBackDialog {

	public static TwoConfirmationPayDialog newInstance(Dialog parentDialog, CocosPlugin cocosPlugin,
			PaymentManager paymentManager, Map<String, String> params) {
		TwoConfirmationBackDialog.parentDialog = parentDialog;
		TwoConfirmationBackDialog.cocosPlugin = cocosPlugin;
		TwoConfirmationBackDialog.paymentManager = paymentManager;
		return new TwoConfirmationPayDialog(cocosPlugin.context);
	}

	private TwoConfirmationPayDialog(Context context) {
		super(context);
	}

	@Override
	void onConfirm() {
		if (paymentManager != null) {
			paymentManager.setCustomButtonOkPressed(true);
		}
		cocosPlugin.executeSendSms();
	}
}
