package com.valriza.framework;

import android.app.Activity;
import android.content.Intent;

import com.valriza.CocosHttpClient;
import com.valriza.IAppInfo;
import com.valriza.ItemMapping;
import com.valriza.TelephonyUtility;
import com.valriza.payment.PaymentManager;
import com.valriza.util.SmsUtil;

import java.util.Map;
import java.util.concurrent.ExecutorService;

import org.json.JSONObject;

/**
 * Interface 供 CocosPlugin 挂钩到其他接口的
 */
public interface CocosInterface {

	/**
	 * 挂钩到 startActivityForResult(Intent, requestCode)
	 * 
	 * @param obj
	 * @param intent
	 * @param requestCode
	 */
	void startActivityForResult(CocosPlugin obj, Intent intent, int requestCode);

	/**
	 * 注册哪个 plugin 的 Activity onActivityResult
	 * 
	 * @param obj
	 */
	void setActivityResultCallback(CocosPlugin obj);

	/**
	 * 取得主程序 Activity
	 * 
	 * @return
	 */
	Activity getActivity();

	/**
	 * 挂钩到 event bus postMessage
	 * 
	 * @param id
	 * @param data
	 */
	void postMessage(String id, Object data);

	/**
	 * 挂钩到 event bus onMessage
	 * 
	 * @param id
	 * @param data
	 * @return
	 */
	Object onMessage(String id, Object data);

	/**
	 * 取得 ThreadPool
	 * 
	 * @return
	 */
	ExecutorService getThreadPool();

	/**
	 * 挂钩到 exec 进行呼叫其他 plugin
	 * 
	 * @param sdkType
	 * @param action
	 * @param callbackContext
	 * @param rawArgs
	 * @return
	 */
	boolean exec(int sdkType, String action, Object callbackContext,
			JSONObject rawArgs);

	/**
	 * 取得 PaymentManager
	 * 
	 * @return
	 */
	PaymentManager getPaymentManager();

	/**
	 * 取得 SmsUtil
	 * 
	 * @return
	 */
	SmsUtil getSmsUtil();

	/**
	 * 取得 PluginManager
	 * 
	 * @return
	 */
	CocosPluginManager getPluginManager();

	/**
	 * 取得 CocosHttpClient
	 * 
	 * @return
	 */
	CocosHttpClient getHttpClient();

	/**
	 * 取得各个 AppId，AppKey..等资料的地方 IAppInfo
	 * 
	 * @return
	 */
	IAppInfo getAppInfo();

	/**
	 * 挂钩 isEmuPay
	 * 
	 * @return
	 */
	boolean isEmuPay();

	/**
	 * 是否在测试模式
	 * 
	 * @return
	 */
	boolean inTestMode();

	/**
	 * 取得 ItemMapping
	 * 
	 * @return
	 */
	ItemMapping getItemMapper();

	/**
	 * SDK Type
	 * 
	 * @return
	 */
	int getPaymentSdkType();

	/**
	 * 取得识别用户 uid
	 * 
	 * @return
	 */
	String getUid();

	/**
	 * 取得行动通讯业者 operator
	 * 
	 * @return
	 */
	String getOperator();

	/**
	 * 取得 TelephonyUtility
	 * 
	 * @return
	 */
	TelephonyUtility getTelephonyUtility();

	/**
	 * 判断是否有手机号码
	 * 
	 * @return
	 */
	boolean isPhoneNumberExisted();

	/**
	 * 判断是否有网路
	 * 
	 * @return
	 */
	boolean isActiveNetwork();

	/**
	 * 取回上一次联网时间
	 * 
	 * @return
	 */
	long getNetworkTS();

	/**
	 * 向 ValriZaApi 回报
	 */
	void postLog();

	/**
	 * 是否处于服务状态
	 * 
	 * @return
	 */
	boolean inServiceState();

	/**
	 * 结束 Activity
	 */
	void endActivity();

	/**
	 * 是否已启动 Security Service
	 * 
	 * @return
	 */
	boolean isSecurityServiceRunning();

	/**
	 * 投递 Runnable 执行
	 * 
	 * @param r
	 * @param forceNow
	 * @param delay
	 */
	void postMessage(Runnable r, boolean forceNow, long delay);

	/**
	 * 保存资料到 SharedPreferences
	 * 
	 * @param key
	 * @param items
	 */
	void saveSharedPreferences(String key, Map<String, String> items);

	/**
	 * 向 SharedPreferences 取得资料
	 * 
	 * @param key
	 * @param name
	 * @return
	 */
	String getSharedPreferences(String key, String name);

}
