package com.valriza.gui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.valriza.framework.CocosPlugin;
import com.valriza.payment.PaymentManager;

import java.text.NumberFormat;
import java.util.Locale;
import java.util.Map;

public class PayDialog extends Dialog
{
	public final Context mContext;
	public TextView mAppName;
	public TextView mItemName;
	public TextView mTextExpenses;
	public static String appName;
	public static String item_name;
	public static String item_price;
	public static String item_number;
	private Button okButton;
	private Button cancelButton;
	private static PayDialog instance;
	//记录调用该支付方法的cocos javaPlugin对象
	static CocosPlugin cocosPlugin;
	//记录当前dialog
	static Dialog currentDialog;
	static PaymentManager paymentManager;
	public static PayDialog newInstance(CocosPlugin cocosPlugin, Map param, PaymentManager paymentManager){
		
		PayDialog.cocosPlugin = cocosPlugin;
		PayDialog.paymentManager = paymentManager;
		Context context = cocosPlugin.context;
		PayDialog dialog = new PayDialog(context);
		PayDialog.currentDialog = dialog;
		PayDialog.instance = dialog;
		if(param != null){
		PayDialog.appName = (String)param.get("contentName");
		PayDialog.item_name = (String)param.get("itemName");
		PayDialog.item_price = (String)param.get("itemPrice");
		PayDialog.item_number = (String)param.get("itemNumber");	
		}
		return PayDialog.instance;
	}

	private PayDialog(Context context)
	{
		super(context);
		mContext = context;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setCancelable(false);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		
		PaymentLayoutEntry layout = new PaymentLayoutEntry("com.valriza.gui.CustomPaymentLayout", "customtheme.jar");
		final View layoutView = layout.loadLayoutView(mContext);
		findView(layoutView);
		setContentView(layoutView);
	}
	
	public void findView(View v){
		mAppName = (TextView) v.findViewById(0);
		mItemName = (TextView) v.findViewById(1);
		mTextExpenses = (TextView) v.findViewById(2);
		okButton = (Button) v.findViewById(3);
		okButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(PayDialog.cocosPlugin != null)
					PayDialog.cocosPlugin.executeSendSms();
			}
		});
		cancelButton = (Button) v.findViewById(4);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				final ConfirmDialog confirmDialog = ConfirmDialog.newInstance(PayDialog.currentDialog,PayDialog.cocosPlugin,PayDialog.paymentManager);
				confirmDialog.show();
			}
		});
		mAppName.setText(PayDialog.appName);
		mItemName.setText(PayDialog.item_name);
		NumberFormat nf = NumberFormat.getCurrencyInstance(Locale.CHINA);
		double price = Double.valueOf(item_price).doubleValue() / 100D;
		mTextExpenses.setText(nf.format(price).substring(1) + " \u5143");
	}	
}
