/*
 * A confirmation dialog over another dialog. The return button (view 0) only closes it; the
 * confirm button (view 1) runs onConfirm, closes the parent dialog when there is one, then closes
 * itself. The parent, plugin and manager are static fields, and each newInstance call of this
 * class or of TwoConfirmationPayDialog overwrites them, so every open instance acts on the values
 * set last.
 */
package com.valriza.gui;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;

import com.valriza.framework.CocosPlugin;
import com.valriza.payment.PaymentManager;

import java.util.Map;

public class TwoConfirmationBackDialog extends ICustomDialog
{
	private Button returnButton;
	private Button confirmButton;
	static Dialog parentDialog;
	static CocosPlugin cocosPlugin;
	static PaymentManager paymentManager;
	public static TwoConfirmationBackDialog newInstance(Dialog parentDialog, CocosPlugin cocosPlugin, PaymentManager paymentManager, Map<String, String> params) {
		TwoConfirmationBackDialog.parentDialog = parentDialog;
		TwoConfirmationBackDialog.cocosPlugin = cocosPlugin;
		TwoConfirmationBackDialog.paymentManager = paymentManager;
		// The dialog takes the plugin's context, so cocosPlugin must be non-null here.
		TwoConfirmationBackDialog dialog = new TwoConfirmationBackDialog(cocosPlugin.context);
		return dialog;
	}
	
	
	TwoConfirmationBackDialog(Context context)
	{
		super(context);
	}
	
	@Override
	protected View createView(Context context)
	{
		ConfirmLayout layoutView = new ConfirmLayout(context);
		layoutView.createView(context);
		returnButton = (Button) layoutView.findViewById(0);
		returnButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}
		});
		final TwoConfirmationBackDialog dialog = this;
		confirmButton = (Button) layoutView.findViewById(1);
		confirmButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// onConfirm runs before anything is dismissed, so the subclass override acts while
				// both dialogs are still open.
				dialog.onConfirm();
				if(TwoConfirmationBackDialog.parentDialog != null)
					TwoConfirmationBackDialog.parentDialog.dismiss();
				dialog.dismiss();
			}
		});
		return layoutView;
	}

	// user confirmed leaving: cancel the payment and close both dialogs
	void onConfirm() {
		// With no manager the button flag is skipped, but the plugin is still told to cancel.
		if(paymentManager != null)
			paymentManager.setCustomButtonCancelPressed(true);
		cocosPlugin.setPayCancel();
	}
}
