/*
 * Three no-argument payment outcome callbacks, carried across processes by CallbackStub.
 */
package com.valriza;

import android.os.IInterface;

public interface ICallback extends IInterface {
	  public void onPaySuccess();
	  public void onPayFailure();
	  public void onPayCancel();
}
