/*
 * Base class for payment layouts built in code: createView(Context) checks that the context is an
 * Activity, stores it with a TelephonyInfo, then adds the subclass's view to this frame. The dp/sp
 * helpers and getSimOperator read those fields, so they only work from inside the subclass's
 * createView() or later. Images are loaded from the app's assets by full path.
 */
package com.valriza.gui;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.FrameLayout;

import com.valriza.LogTag;
import com.valriza.TelephonyInfo;

import java.io.IOException;
import java.io.InputStream;

public abstract class PaymentLayout extends FrameLayout {
	public Context mContext;
	private TelephonyInfo mTelephonyInfo;
	
	public PaymentLayout(Context context) {
		super(context);
	}
	
	public void createView(Context context) {
		// A non-Activity context throws before any field is set, so nothing is added.
		if(Activity.class.isInstance(context)) {
			mContext = context;
			mTelephonyInfo = new TelephonyInfo(mContext);
			addView(createView());
		} else {
			throw new RuntimeException("Your context must implement Activity to work");
		}
	}
	
	public String getSimOperator() {
		return mTelephonyInfo.getSimOperator();
	}
	
	/**
	 * Builds the content view that is added to this layout.
	 */
	protected abstract View createView();
	
	public Bitmap getBitmapFromAssets(String filename) {
		Bitmap image = null;
		// Any IOException is logged and null is returned, so callers get no image instead of an
		// exception.
		AssetManager am = getResources().getAssets();
		InputStream is = null;
		try {
			is = am.open(filename);
			image = BitmapFactory.decodeStream(is);
			is.close();
		} catch (IOException e) {
			LogTag.error("getImageFromAssetsFile() error: " + e);
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					LogTag.error("getImageFromAssetsFile() error: " + e);
				}
				is = null;
			}
		}
		return image;
	}

	public Drawable getDrawableFromAssets(String filename) {
        Drawable image = null;
		AssetManager am = getResources().getAssets();
		InputStream is = null;
		try {
			is = am.open(filename);
			image = Drawable.createFromStream(is, null);
			is.close();
		} catch (IOException e) {
			LogTag.error("getImageFromAssetsFile() error: " + e);
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					LogTag.error("getImageFromAssetsFile() error: " + e);
				}
				is = null;
			}
		}
		return image;
	}
	
	/**
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
     */
    public int dp2px(float dpValue) {
         // Rounds to the nearest pixel by adding 0.5 before truncation: at density 1.5, 13dp gives
         // 19.5 + 0.5 = 20 px.
         final float scale = mContext.getResources().getDisplayMetrics().density;
         return (int) (dpValue * scale + 0.5f);
    }
    
    /**
     * 根据手机的分辨率从 px(像素) 的单位 转成为 dp
     */
    public int px2dp(float pxValue) {
         final float scale = mContext.getResources().getDisplayMetrics().density;
         return (int) (pxValue / scale + 0.5f);
    }
    
    /**
     * 根据手机的分辨率从 sp 的单位 转成为 px(像素)
     */
    public int sp2px(float spValue) {
         // scaledDensity includes the user's font-size setting, so sp conversions change with it
         // while dp conversions do not.
         final float fontScale = mContext.getResources().getDisplayMetrics().scaledDensity;
         return (int) (spValue * fontScale + 0.5f);
    }
    /**
     * 根据手机的分辨率从 px(像素) 的单位 转成为 sp
     */
    public int px2sp(float pxValue) {
         final float fontScale = mContext.getResources().getDisplayMetrics().scaledDensity;
         return (int) (pxValue / fontScale + 0.5f);
    }
}
