package com.valriza.gui;

import android.view.View;

/**
 * The default payment skin: TinyPaymentLayout, whose views carry the ids 0 to 4 that
 * CustomPaymentDialog looks up.
 */
public class CustomPaymentLayout extends PaymentLayoutModel {

	private static final String THEME_VERSION = "0";

	@Override
	protected View getView() {
		TinyPaymentLayout layout = new TinyPaymentLayout(mContext);
		layout.createView(mContext);
		return layout;
	}

	@Override
	protected String getThemeVersion() {
		return THEME_VERSION;
	}
}
