/*
 * Base frame layout for payment screens: it accepts only an Activity context, keeps it, and adds
 * the subclass's createView result as its child.
 */
package com.valriza.gui;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.FrameLayout;

public abstract class PaymentLayout extends FrameLayout {
    public Context mContext;

    public PaymentLayout(Context context) {
        super(context);

        if (Activity.class.isInstance(context)) {
            this.mContext = context;
            // createView runs before subclass fields are initialized; mContext is set first so
            // pixelChange works there.
            addView(createView());
        } else {
            throw new RuntimeException("Your context must implement Activity to work");
        }
    }

    public abstract View createView();

    // Converts a density-independent size to pixels, rounded to the nearest pixel.
    public int pixelChange(int standard) {
        DisplayMetrics metrics = new DisplayMetrics();
        ((Activity) mContext).getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // For example, 15 at density 1.5 gives 22.5 + 0.5, which becomes 23.
        return (int) (standard * metrics.density + 0.5);
    }

}
