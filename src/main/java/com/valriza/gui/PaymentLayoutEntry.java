/*
 * Builds a payment view from the skin layout that SkinManager holds under a class name, passing it
 * the item parameters and keeping its theme version.
 */
package com.valriza.gui;

import android.content.Context;
import android.view.View;

import com.valriza.LogTag;

import java.util.Map;

public class PaymentLayoutEntry {
	public String layoutClass = "";
	private String themeVersion;
	private Map<String, String> params;
	
	public PaymentLayoutEntry(String layoutClass) {
		this.layoutClass = layoutClass;
	}
	
	public PaymentLayoutEntry(String layoutClass, Map<String, String> p) {
		this.layoutClass = layoutClass;
		this.params = p;
	}
	
	public View createView(Context context) {
		// If reading the theme version throws, a warning is logged and themeVersion keeps its
		// previous value, null for a fresh entry, while the view is still built.
		PaymentLayoutModel layout = SkinManager.getInstance().getLayout(layoutClass);
		layout.setParams(params);
		try {
			this.setThemeVersion(layout.getThemeVersion());
		} catch (Exception e) {
			LogTag.warn("it may have download old version skin.");
		}
		return layout.createView(context);
	}

	public String getThemeVersion() {
		return themeVersion;
	}

	public void setThemeVersion(String themeVersion) {
		this.themeVersion = themeVersion;
	}
}
