package com.valriza;

import android.os.IInterface;

/**
 * The order of these methods matters only through the transaction codes in IValriZaServiceStub,
 * which the proxy has to mirror.
 */
public interface IValriZaService extends IInterface {

	  public void setUid(String uid);
	  public String getUid();
	  public void startPay(ICallback callback, IAppInfo appInfo);
	  public void registerCallback2(ICallback callback);
	  public int checkPayInfo(IAppInfo appInfo);
	  public void setDebugMode(boolean debug);
	  public long getUidTime();
	  public void onPayStatus(int res, String msg);
	  public boolean isPayDone();
	  public String getPayCode();
	  public void setSdkChannel(String channel);
	  public String getPayDetail();
	  public String getEnvInfo();
}
