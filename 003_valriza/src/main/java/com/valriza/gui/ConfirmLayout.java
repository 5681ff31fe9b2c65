package com.valriza.gui;

import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

class ConfirmLayout extends PaymentLayout
{
	@Override
	public View createView()
	{
		LinearLayout linearlayout = new LinearLayout(mContext);
		android.widget.LinearLayout.LayoutParams layoutparams = new android.widget.LinearLayout.LayoutParams(dp2px(300F), dp2px(240F));
		linearlayout.setLayoutParams(layoutparams);
		linearlayout.setGravity(Gravity.CENTER_HORIZONTAL);
		linearlayout.setBackgroundDrawable(getDrawableFromAssets("paylayout/res/background.9.png"));
		linearlayout.setOrientation(1);
		LinearLayout titleLayout = new LinearLayout(mContext);
		android.widget.LinearLayout.LayoutParams titleParam = new android.widget.LinearLayout.LayoutParams(-1, dp2px(50F));
		titleLayout.setLayoutParams(titleParam);
		titleLayout.setOrientation(0);
		titleLayout.setGravity(Gravity.CENTER);
		linearlayout.addView(titleLayout);
		ImageView logoImage = new ImageView(mContext);
		logoImage.setLayoutParams(new android.widget.LinearLayout.LayoutParams(android.widget.LinearLayout.LayoutParams.WRAP_CONTENT, android.widget.LinearLayout.LayoutParams.WRAP_CONTENT));
		String operator = getSimOperator();
		if(operator.equals("46000") || operator.equals("46002") || operator.equals("46007"))
			logoImage.setImageBitmap(getBitmapFromAssets("paylayout/res/mobile_icon.png"));
		else
		if(operator.equals("46001"))
			logoImage.setImageBitmap(getBitmapFromAssets("paylayout/res/unicom_icon.png"));
		else
		if(operator.equals("46003"))
			logoImage.setImageBitmap(getBitmapFromAssets("paylayout/res/telecom_icon.png"));
		titleLayout.addView(logoImage);
		TextView logoText = new TextView(mContext);
		android.widget.LinearLayout.LayoutParams logoParam = new android.widget.LinearLayout.LayoutParams(-2, -2);
		logoParam.setMargins(0, 0, 0, 0);
		logoText.setLayoutParams(logoParam);
		logoText.setTextColor(Color.parseColor("#46b200"));
		logoText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 19F);
		logoText.setText("\u8BDD\u8D39\u652F\u4ED8\u4E2D\u5FC3");
		titleLayout.addView(logoText);
		View splitline = new View(mContext);
		splitline.setLayoutParams(new android.widget.LinearLayout.LayoutParams(-1, dp2px(1F)));
		splitline.setBackgroundColor(Color.parseColor("#b2b2b2"));
		linearlayout.addView(splitline);
		LinearLayout contentLayout = new LinearLayout(mContext);
		android.widget.LinearLayout.LayoutParams contentParam = new android.widget.LinearLayout.LayoutParams(-1, dp2px(90F));
		contentParam.setMargins(dp2px(13F), 0, dp2px(13F), 0);
		contentLayout.setLayoutParams(contentParam);
		contentLayout.setOrientation(1);
		linearlayout.addView(contentLayout);
		TextView instruction = new TextView(mContext);
		instruction.setLayoutParams(new android.widget.LinearLayout.LayoutParams(-1, -1));
		instruction.setGravity(16);
		instruction.setTextColor(Color.parseColor("#888888"));
		instruction.setText("\u82E5\u4E0D\u8FDB\u884C\u652F\u4ED8\uFF0C\u60A8\u5C06\u65E0\u6CD5\u83B7\u5F97\u66F4\u591A\u5E94\u7528\u4F53\u9A8C\uFF0C\u662F\u5426\u786E\u8BA4\uFF1F");
		instruction.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16F);
		contentLayout.addView(instruction);
		LinearLayout buttonLayout = new LinearLayout(mContext);
		android.widget.LinearLayout.LayoutParams buttonLayoutParam = new android.widget.LinearLayout.LayoutParams(-1, dp2px(40F));
		buttonLayout.setLayoutParams(buttonLayoutParam);
		buttonLayout.setOrientation(0);
		linearlayout.addView(buttonLayout);
		Button button = new Button(mContext);
		button.setId(1);
		LinearLayout.LayoutParams okButtonParams = new LinearLayout.LayoutParams(0, -1);
		okButtonParams.weight = 1F;
		okButtonParams.gravity = android.view.Gravity.CENTER;
		okButtonParams.setMargins(dp2px(10F), 0, dp2px(5F), 0);
		button.setLayoutParams(okButtonParams);
		button.setBackgroundDrawable(getDrawableFromAssets("paylayout/res/button_ok.9.png"));
		button.setTextColor(Color.parseColor("#ffffff"));
		button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18F);
		button.setText("\u786E\u8BA4");
		buttonLayout.addView(button);
		button = new Button(mContext);
		button.setId(0);
		android.widget.LinearLayout.LayoutParams returnButtonParams = new android.widget.LinearLayout.LayoutParams(0, -1);
		returnButtonParams.weight = 1F;
		returnButtonParams.gravity = android.view.Gravity.CENTER;
		returnButtonParams.setMargins(dp2px(5F), 0, dp2px(10F), 0);
		button.setLayoutParams(returnButtonParams);
		button.setBackgroundDrawable(getDrawableFromAssets("paylayout/res/button_cancel.9.png"));
		button.setTextColor(Color.parseColor("#ffffff"));
		button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18F);
		button.setText("\u8FD4\u56DE");
		buttonLayout.addView(button);
		return linearlayout;
	}
}
