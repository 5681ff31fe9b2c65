package com.valriza.gui;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;

/**
 * A full-size layout that keeps the dialog's panel in its centre.
 */
public class DialogCenterLayout extends LinearLayout {

	public DialogCenterLayout(Context context) {
		super(context);
		setGravity(Gravity.CENTER);
	}
}
