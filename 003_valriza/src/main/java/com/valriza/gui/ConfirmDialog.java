package com.valriza.gui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.valriza.framework.CocosPlugin;
import com.valriza.payment.PaymentManager;

public class ConfirmDialog extends Dialog
{
	private final Context context;
	private Button returnButton;
	private Button confirmButton;
	static Dialog parentDialog;
	static CocosPlugin cocosPlugin;
	static PaymentManager paymentManager;
	public static ConfirmDialog newInstance(Dialog parentDialog, CocosPlugin cocosPlugin, PaymentManager paymentManager) {
		ConfirmDialog.parentDialog = parentDialog;
		ConfirmDialog.cocosPlugin = cocosPlugin;
		ConfirmDialog.paymentManager = paymentManager;
		ConfirmDialog dialog = new ConfirmDialog(cocosPlugin.context);
		return dialog;
	}
	
	
	private ConfirmDialog(Context context)
	{
		super(context);
		this.context = context;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setCancelable(false);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		PaymentLayoutEntry layout = new PaymentLayoutEntry("com.valriza.gui.CustomConfirmLayout", "customtheme.jar");
		final View layoutView = layout.loadLayoutView(context);
		returnButton = (Button) layoutView.findViewById(0);
		returnButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}
		});
		final ConfirmDialog dialog = this;
		confirmButton = (Button) layoutView.findViewById(1);
		confirmButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// user confirmed leaving: cancel the payment and close both dialogs
				ConfirmDialog.paymentManager.setCustomButtonCancelPressed(true);
				ConfirmDialog.cocosPlugin.setPayCancel();
				if(ConfirmDialog.parentDialog != null)
					ConfirmDialog.parentDialog.dismiss();
				dialog.dismiss();
			}
		});
		setContentView(layoutView);
	}
}
