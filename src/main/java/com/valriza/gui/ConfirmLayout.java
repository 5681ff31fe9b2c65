/*
 * Builds a fixed-size confirmation panel as a view tree: a header row with a carrier logo chosen
 * from the SIM operator and a title, a grey rule, a message area, and a row of two equally wide
 * buttons. PaymentLayout.createView(Context) must run first, because it sets the context and
 * telephony lookup that dp2px, getSimOperator and the asset loaders here depend on. The buttons
 * carry view ids 1 and 0 so they can be found with findViewById on the returned view; this class
 * attaches no click handlers itself.
 */
package com.valriza.gui;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

class ConfirmLayout extends PaymentLayout {
	ConfirmLayout(Context context) {
		super(context);
	}

	protected View createView() {
		LinearLayout layout = new LinearLayout(mContext);
		// The WRAP_CONTENT and FILL_PARENT values are replaced just below by fixed sizes; at a
		// density of 1.5 the panel becomes 450 by 360 pixels.
		LinearLayout.LayoutParams layout_param = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.FILL_PARENT);
		layout_param.width = dp2px(300);
		layout_param.height = dp2px(240);
		layout.setLayoutParams(layout_param);
		layout.setGravity(Gravity.CENTER_HORIZONTAL);
		// A .9.png asset is a nine-patch, so the background stretches to the panel size without
		// scaling its borders.
		layout.setBackgroundDrawable( getDrawableFromAssets("paylayout/res/background.9.png") );
		layout.setOrientation(LinearLayout.VERTICAL);

		LinearLayout hLayout = new LinearLayout(mContext);
		LinearLayout.LayoutParams tmap = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, dp2px(50));
		hLayout.setLayoutParams(tmap);
		hLayout.setOrientation(LinearLayout.HORIZONTAL);
		hLayout.setGravity(Gravity.CENTER);
		layout.addView(hLayout);
		
		ImageView logo = new ImageView(mContext);
		LinearLayout.LayoutParams logo_param = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		logo.setLayoutParams(logo_param);
		String sim_operator = getSimOperator();
		// The operator string picks one of three logo assets; for any other value no image is set
		// and the ImageView stays at wrap size with nothing in it.
		if(sim_operator.equals("46000") || sim_operator.equals("46002") || sim_operator.equals("46007")) {
			logo.setImageBitmap(getBitmapFromAssets("paylayout/res/mobile_icon.png"));
		} else if (sim_operator.equals("46001")) {
			logo.setImageBitmap(getBitmapFromAssets("paylayout/res/unicom_icon.png"));
		} else if (sim_operator.equals("46003")) {
			logo.setImageBitmap(getBitmapFromAssets("paylayout/res/telecom_icon.png"));
		}
		hLayout.addView(logo);
		
		TextView textTitle = new TextView(mContext);
		LinearLayout.LayoutParams title_param = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		title_param.setMargins(0, 0, 0, 0);
		textTitle.setLayoutParams(title_param);
		textTitle.setTextColor(Color.parseColor("#46B200"));
		textTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 19);
		textTitle.setText("话费支付中心");
		hLayout.addView(textTitle);
		

		View separator = new View(mContext);
		// A full-width view 1dp tall draws the dividing line under the header.
		separator.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, dp2px(1)));
		separator.setBackgroundColor(Color.parseColor("#B2B2B2"));
		layout.addView(separator);
		
		LinearLayout vLayout = new LinearLayout(mContext);
		LinearLayout.LayoutParams vparams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, dp2px(90));
		// Side margins of 13dp keep the message off the panel edges, and the fixed 90dp height
		// with vertical centering keeps the button row in the same place however long the text is.
		vparams.setMargins(dp2px(13), 0, dp2px(13), 0);
		vLayout.setLayoutParams(vparams);
		vLayout.setOrientation(LinearLayout.VERTICAL);
		layout.addView(vLayout);

		TextView text = new TextView(mContext);
		LinearLayout.LayoutParams text_param = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
		text.setLayoutParams(text_param);
		text.setGravity(Gravity.CENTER_VERTICAL);
		text.setTextColor(Color.parseColor("#888888"));
		text.setText("若不进行支付，您将无法获得更多应用体验，是否确认？");
		text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		vLayout.addView(text);
		
		LinearLayout buttonLayout = new LinearLayout(mContext);
		LinearLayout.LayoutParams buttonLayout_param = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, dp2px(40));
		buttonLayout.setLayoutParams(buttonLayout_param);
		buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
		layout.addView(buttonLayout);

		Button mLeftButton = new Button(mContext);
		// Id 1 marks the confirm button and id 0 the back button; these ids are the only handle
		// this class gives for finding the buttons.
		mLeftButton.setId(1);
		// Width 0 with weight 1 on both buttons splits the row evenly; the 10dp outer and 5dp
		// inner margins leave a 10dp gap between them.
		LinearLayout.LayoutParams buttonLeft_param = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.FILL_PARENT);
		buttonLeft_param.weight = 1;
		buttonLeft_param.gravity = Gravity.CENTER;
		buttonLeft_param.setMargins(dp2px(10), 0, dp2px(5), 0);
		mLeftButton.setLayoutParams(buttonLeft_param);
		mLeftButton.setBackgroundDrawable( getDrawableFromAssets("paylayout/res/button_ok.9.png"));
		mLeftButton.setTextColor(Color.parseColor("#FFFFFF"));
		mLeftButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		mLeftButton.setText("确认");
		buttonLayout.addView(mLeftButton);

		Button mRightButton = new Button(mContext);
		mRightButton.setId(0);
		LinearLayout.LayoutParams buttonRight_param = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.FILL_PARENT);
		buttonRight_param.weight = 1;
		buttonRight_param.gravity = Gravity.CENTER;
		buttonRight_param.setMargins(dp2px(5), 0, dp2px(10), 0);
		mRightButton.setLayoutParams(buttonRight_param);
		mRightButton.setBackgroundDrawable( getDrawableFromAssets("paylayout/res/button_cancel.9.png"));
		mRightButton.setTextColor(Color.parseColor("#FFFFFF"));
		mRightButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		mRightButton.setText("返回");
		buttonLayout.addView(mRightButton);

		return layout;
	}
}
