/*
 * Base dialog that hides the title bar, ignores cancel attempts, and on creation installs the view
 * returned by the subclass's createView, skipping setContentView when that returns null.
 */
package com.valriza.gui;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

public abstract class ICustomDialog extends AlertDialog {
    public ICustomDialog(Context context) {
        super(context);
        mContext = context;
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCancelable(false);
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View v = createView(mContext);
        if (v != null) {
            setContentView(v);
        }
    }

    protected abstract View createView(Context context);

    public Context mContext;
}
