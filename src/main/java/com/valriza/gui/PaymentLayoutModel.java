/*
 * Base class for skin-provided payment layouts. createView requires an Activity context, stores it
 * together with the skin zip from SkinManager and a TelephonyInfo, and wraps the subclass's
 * getView() in a DialogCenterLayout. Images are looked up first in the skin zip under res/ and
 * then in the app assets under paylayout/res/, so a skin image with the same file name takes the
 * place of the bundled one. params must be set through setParams before createView for getView to
 * see them.
 */
package com.valriza.gui;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.valriza.LogTag;
import com.valriza.TelephonyInfo;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.zip.ZipFile;

public abstract class PaymentLayoutModel {
	public Context mContext;
	private TelephonyInfo mTelephonyInfo;
	private ZipFile zipFile;
	public Map<String, String> params;
	
	
	public View createView(Context context) {
		if(Activity.class.isInstance(context)) {
			mContext = context;
			// Fetched here so getView sees the skin that is current at build time; the image
			// helpers fetch it again on each call.
			zipFile = SkinManager.getInstance().getZipFile();
			mTelephonyInfo = new TelephonyInfo(mContext);
			DialogCenterLayout layout = new DialogCenterLayout(mContext);
			layout.addView(getView());
			return layout;
		} else {
			throw new RuntimeException("Your context must implement Activity to work");
		}
	}
	
	public String getSimOperator() {
		return mTelephonyInfo.getSimOperator();
	}
	
	abstract protected View getView();
	
	abstract protected String getThemeVersion();
	
	/**
	 * get bitmap from assets
	 * @param filename
	 * @return
	 */
	private Bitmap getBitmapFromAssets(String filename) {
		Bitmap image = null;
		AssetManager am = mContext.getResources().getAssets();
		InputStream is = null;
		// The assets lookup prefixes paylayout/res/ to the relative filename; any exception is
		// logged and null is returned.
		try {
			is = am.open("paylayout/res/" + filename);
			image = BitmapFactory.decodeStream(is);
			is.close();
		} catch (Exception e) {
			LogTag.error("getBitmapFromAssets() error: " + e);
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					LogTag.error("getBitmapFromAssets() error: " + e);
				}
				is = null;
			}
		}
		return image;
	}

	/**
	 * get drawable from assets
	 * @param filename
	 * @return
	 */
	private Drawable getDrawableFromAssets(String filename) {
        Drawable image = null;
		AssetManager am = mContext.getResources().getAssets();
		InputStream is = null;
		try {
			is = am.open("paylayout/res/" + filename);
			image = Drawable.createFromStream(is, null);
			is.close();
		} catch (Exception e) {
			LogTag.error("getDrawableFromAssets() error: " + e);
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					LogTag.error("getDrawableFromAssets() error: " + e);
				}
				is = null;
			}
		}
		return image;
	}
	
	/**
	 * get bitmap from SDCard
	 * @param filename
	 * @return
	 */
	private Bitmap getBitmapFromSdcard(String filename) {
		zipFile = SkinManager.getInstance().getZipFile();
		Bitmap nameImg = null;
		// Without a zip file, null is returned at once, so getBitmap falls back to assets.
		if(zipFile != null) {
			// try-with-resources closes the entry stream; a missing entry or any other failure
			// ends in a catch, is logged, and leaves null.
			try (InputStream in = zipFile.getInputStream(zipFile.getEntry("res/" + filename))) {
				nameImg = BitmapFactory.decodeStream(in);
			} catch (FileNotFoundException e) {
				LogTag.error("getBitmapFromSdcard() error: " + e.getMessage());
			} catch (IOException e) {
				LogTag.error("getBitmapFromSdcard() error: " + e.getMessage());
			} catch (Exception e) {
				LogTag.error("getBitmapFromSdcard() error: " + e.getMessage());
			}
			return nameImg;
		}
		return null;
	}
	
	/**
	 * get drawable from SDCard
	 * @param filename
	 * @return
	 */
	private Drawable getDrawableFromSdcard(String filename) {
		zipFile = SkinManager.getInstance().getZipFile();
		Drawable 	nameImg = null;
		if(zipFile != null) {
			try (InputStream in = zipFile.getInputStream(zipFile.getEntry("res/" + filename))) {
				nameImg = Drawable.createFromStream(in, null);
			} catch (FileNotFoundException e) {
				LogTag.error("getDrawableFromSdcard() error: " + e.getMessage());
			} catch (IOException e) {
				LogTag.error("getDrawableFromSdcard() error: " + e.getMessage());
			} catch (Exception e) {
				LogTag.error("getDrawableFromSdcard() error: " + e.getMessage());
			}
			return nameImg;
		}
		return null;
	}
	
	/**
	 * get bitmap from SDCard or assets
	 * @param filename
	 * @return
	 */
	public Bitmap getBitmap(String filename) {
		Bitmap image = null;
		image = getBitmapFromSdcard(filename);
		// A null from the zip, whether the entry is absent or cannot be decoded, triggers the
		// assets lookup; null is returned only when both fail.
		if(image == null) {
			image = getBitmapFromAssets(filename);
		}
		return image;
	}
	
	/**
	 * get drawable from SDCard or assets
	 * @param filename
	 * @return
	 */
	public Drawable getDrawable(String filename) {
        Drawable image = null;
        image = getDrawableFromSdcard(filename);
		if(image == null) {
			image = getDrawableFromAssets(filename);
		}
		return image;
	}
	
	/**
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
     */
    public int dp2px(float dpValue) {
         // Depends on mContext, so it works only after createView has stored the context.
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
    
    /**
     * Stores the map reference as given; PaymentLayoutEntry calls this just before createView.
     */
    public void setParams(Map<String, String> p) {
    	this.params = p;
    }
}
