/*
 * Serves as the single entry point through which a game sets up a payment layer, shows splash
 * images, starts payments and exits, and it also implements CocosInterface so that plugins run by
 * CocosPluginManager can call back into it. initialize must run first with an Activity. It keeps
 * that Activity as appContext, builds the plugin manager, HTTP client and service connection, and
 * starts and binds ValriZaService. The payment SDK in use is chosen from three inputs: the bound
 * service's answer, a one-line "filter" asset, and the operator lists of the plugin entries.
 * Background work runs on one shared cached thread pool, and the static helpers near the end
 * submit tasks to it for other classes in the package.
 */
package com.valriza;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.ActivityManager.RunningServiceInfo;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;

import com.valriza.framework.CocosInterface;
import com.valriza.framework.CocosPlugin;
import com.valriza.framework.CocosPluginEntry;
import com.valriza.framework.CocosPluginManager;
import com.valriza.payment.ExitCallback;
import com.valriza.payment.PaymentCallback;
import com.valriza.payment.PaymentManager;
import com.valriza.payment.PaymentSdkType;
import com.valriza.util.AesCipher;
import com.valriza.util.SmsUtil;
import com.valriza.util.ChannelXmlParser;
import com.loopj.android.http.RequestParams;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class ValriZaApi implements CocosInterface{

	/**
	 * Created by the first getInstance call and reused for the life of the process.
	 */
	private static ValriZaApi instance;
	
	/**
	 * Shared by postMessage(Runnable, ...), postLog and the static submit helpers. A cached pool
	 * adds threads as tasks arrive.
	 */
	final ExecutorService threadPool = Executors.newCachedThreadPool();
	
	/**
	 * A null value means no binder is held. getPayService then starts a new bind and returns null
	 * to its caller.
	 */
	IValriZaService payService;
	/**
	 * Created in initialize. bindService does nothing while this is null, and unbindPayService
	 * sets it back to null after a successful unbind.
	 */
	private CocosServiceConnection serviceConnection;
	/**
	 * The stub the service calls back into. unbindPayService unregisters it before unbinding.
	 */
	final ICallback.Stub serviceCallback = new PaymentCallback2(this);
	
	/**
	 * Set to this instance in initialize, then handed to PaymentManager and to the plugin manager.
	 */
	CocosInterface cocosInterface;
	CocosPluginManager pluginManager;
	CocosHttpClient httpClient;
	/**
	 * Returned by getAppInfo() and sent to the service in getPaymentSdkType. This differs from
	 * getAppInfo(Context), which builds a fresh object each time.
	 */
	IAppInfo appInfo;
	private ItemMapping itemMapping;
	
	/**
	 * The Activity passed to initialize. getActivity casts it back, and it is null until
	 * initialize runs.
	 */
	Context appContext;
	String version;
	/**
	 * When true, getPaymentSdkType returns 255 and getOperator returns "99999", and neither asks
	 * the service.
	 */
	private boolean emuPay;
	
	/**
	 * The one plugin that receives onActivityResult. A later registration replaces an earlier one.
	 */
	protected CocosPlugin resultPlugin;
	
	/**
	 * onMessage shows a new splash only while this is null or not showing.
	 */
	Dialog splashDialog;
	
	private ConnectivityManager connectivityManager;
	private SmsUtil smsUtil;
	private TelephonyUtility telephonyUtility;
	/**
	 * Cached by getTestConfig so that test_config.xml is parsed once.
	 */
	private ConfigXmlParser testConfig;
	
    /**
     * Private so that getInstance is the only way to get an instance.
     */
    private ValriZaApi() {
    }

	public static ValriZaApi getInstance() {
		
		if (instance == null) {
			instance = new ValriZaApi();
		}
		
		return instance;
	}
	
	/**
	 * The intent uses the AIDL interface name as its action and an explicit component in this
	 * package. If no copy of ValriZaService runs anywhere, this starts one and binds it. Otherwise
	 * it first tries to bind a copy running under another package, and binds by its own intent
	 * when there is none.
	 */
	private void startAndBindService(Context context) {
	   	Intent serviceIntent = new Intent(IValriZaService.class.getName());
    	ComponentName componentName = new ComponentName(context.getPackageName(), ValriZaService.class.getName());
    	serviceIntent.setComponent(componentName);
    	
    	// The match is by class name only, so a copy that runs inside another app also counts as
    	// running.
    	boolean started = isServiceRunning(context);
    	if (!started) {
    		LogTag.debug("start & bind service: " + serviceIntent);
    		context.startService(serviceIntent);
    		bindService(context, serviceIntent);
    	} else {
    		// Returns false when the only running copy belongs to this package. That copy is then
    		// bound through the local intent without starting it again.
    		boolean bound = bindExistingService(context);
    		if (!bound) {
    			LogTag.debug("bind new service");
    			bindService(context, serviceIntent);
    		}
    	}
	}
	
	/**
	 * Walks the running services, binds the first ValriZaService found under a different package,
	 * and stops searching there. Copies in this package are skipped on purpose so the caller binds
	 * them itself.
	 */
	private boolean bindExistingService(Context context) {
		boolean bound = false;
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
    	for(RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {  
    		String pkg = service.service.getPackageName();
    	    String cls = service.service.getClassName();
    	    
    	    boolean isServiceFound = ValriZaService.class.getName().equals(cls);
    	    
    	    if (isServiceFound) {
    	    	ComponentName componentName = null;
    	    	if (!pkg.equals(context.getPackageName())) { // If the service runs in different package, will bind the service.
        	    	Intent serviceIntent = new Intent(IValriZaService.class.getName());
        	    	componentName = new ComponentName(pkg, cls);
        	    	serviceIntent.setComponent(componentName);
        	    	LogTag.debug("bind existed service");
        	    	// The flag is set before bindService. bindService skips silently when
        	    	// serviceConnection is null, so true means a bind was asked for, not that one
        	    	// took place.
        	    	bound = true;
        	    	bindService(context, serviceIntent);
        	    	break;
    	    	}
    	    }
        }
    	
    	return bound;
	}
	
	/**
	 * BIND_AUTO_CREATE creates the service if it is not yet running. Nothing happens before
	 * initialize or after a successful unbind, because the connection is null then.
	 */
	private void bindService(Context context, Intent intent) {
    	LogTag.debug("bindService(): " + intent);
    	if (serviceConnection != null) {
    		context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    	}
	}
	
	/**
	 * Integer.MAX_VALUE asks for every running service. The loop keeps going after a match, but
	 * the result is the same: true if any package runs this class.
	 */
	private static boolean isServiceRunning(Context context) {  
		boolean running = false;
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);  
        for(RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {  
            if(ValriZaService.class.getName().equals(service.service.getClassName())) {  
            	running = true;
            }
        }
        
        return running;
	}
	
	/**
	 * Builds a new IAppInfo on every call and does not store it. The province field is filled with
	 * the carrier id taken from CarrierInfo.
	 */
	final IAppInfo buildAppInfo(Context context) {
		AppInfoProvider appInfoProvider = new AppInfoProvider(this);
		PaymentInfoProvider payInfoProvider = new PaymentInfoProvider(this);
		CarrierInfo carrierInfo = new CarrierInfo(context);
		
		IAppInfo appInfo = new IAppInfo();
		appInfo.setAppId(appInfoProvider.getAppId());
		appInfo.setAppName(appInfoProvider.getAppName());
		appInfo.setAppVersion(appInfoProvider.getAppVersion());
		appInfo.setAppChannel(payInfoProvider.getChannelId());
		appInfo.setProvince(carrierInfo.getCarrierId());
		appInfo.setPackage(context.getPackageName());
		return appInfo;
	}
	
	/**
	 * Builds a new UniqueIdProvider over appContext on each call, so initialize must come first.
	 */
	public String getAndroidId() {
		UniqueIdProvider uniqueIdProvider = new UniqueIdProvider(appContext);
		return uniqueIdProvider.getAndroidId();
	}
	
	/**
	 * If the service is not bound, getPayService starts a bind and this report is dropped. A
	 * RemoteException is only logged.
	 */
	public void doPostSDKSwitchResult(String sdkChannel) {
		if (getPayService() != null) {
			try {
				getPayService().postSdkSwitch(sdkChannel);
			} catch (RemoteException e) {
				LogTag.error("error: " + e);
			}
		}
	}
	
	/**
	 * Two passes: default entries that list the current operator win first, then any entry that
	 * lists it. Entries come from a HashMap, so when several match, which one wins is not fixed.
	 * Returns UNKNOWN when nothing matches.
	 */
	final int findDefaultSdkType() {
		// getOperator is called again for each entry. It returns "000000" when the service is
		// unbound or not in service state, so in that case only entries that list "000000" can
		// match.
		HashMap<Integer, CocosPluginEntry> entries = pluginManager.getEntries();
		for(CocosPluginEntry entry : entries.values()) {
			if (entry.isDefault) {
				if (entry.mccmnc != null) {
					if (entry.mccmnc.contains(getOperator())) {
						return entry.type;
					}
				}
			}
		}
		
		for(CocosPluginEntry entry : entries.values()) {
			if (entry.mccmnc != null) {
				if (entry.mccmnc.contains(getOperator())) {
					return entry.type;
				}
			}
		}
		
		return PaymentSdkType.UNKNOWN;
	}
	
	/**
	 * 获得默认的支付方式
	 * @param operator 运营商代码
	 * @return 返回支付方式
	 */
	public int getDefaultPaymentSdk(String operator) {
		// Uses the same two passes as findDefaultSdkType, but matches against the operator passed
		// in rather than the current one.
		HashMap<Integer, CocosPluginEntry> entries = pluginManager.getEntries();
		for(CocosPluginEntry entry : entries.values()) {
			if (entry.isDefault) {
				if (entry.mccmnc != null) {
					if (entry.mccmnc.contains(operator)) {
						return entry.type;
					}
				}
			}
		}
		
		for(CocosPluginEntry entry : entries.values()) {
			if (entry.mccmnc != null) {
				if (entry.mccmnc.contains(operator)) {
					return entry.type;
				}
			}
		}
		
		return PaymentSdkType.UNKNOWN;
	}
	
	/**
	 * Reads the stream one byte at a time and closes it, so the caller must not read from it
	 * again. If an IOException occurs, whatever was read so far is still decrypted or returned.
	 */
	private static String readStreamToString(InputStream is) {
		
		String decrypted = null;
		
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			int c = -1;
			while((c = is.read()) != -1)
			{
				baos.write(c);
			}
			is.close();
		} catch (IOException e) {
			LogTag.error("error: " + e);
		}
		
		// ByteArrayOutputStream.toString decodes the bytes with the platform default charset.
		String base64Data = baos.toString();
        decrypted = AesCipher.decrypt("LIB_KEY_PLACEHOLDER", base64Data);
		
		// a plain asset is used as it was read
		return TextUtils.isEmpty(decrypted) ? base64Data : decrypted;
	}
	
	/**
	 * Only a dialog that is showing gets dismissed. Any exception thrown by dismiss is logged and
	 * not rethrown.
	 */
	final void dismissSplash() {
		if (splashDialog != null && splashDialog.isShowing()) {
			try {
				splashDialog.dismiss();
			} catch(Exception e) {
				LogTag.error("error: " + e);
			}
		}
		
	}
	
	/**
	 * The folder comes from the SDK type, and the file from the orientation: a .jpg is tried
	 * first, then a .png. For example, MM_TYPE in landscape tries splash/m/splash_h.jpg, then
	 * splash/m/splash_h.png. An orientation that is neither landscape nor portrait opens nothing
	 * and gives null.
	 */
	static Bitmap loadSplashImage(Context context, int operator) { 			
		String assetsDir = "splash/";
		String filePath = null;
		
		// Only MM_TYPE, UNIPAY_OFFLINE_TYPE and EGAME_TYPE map to a folder. For any other operator
		// no asset opens and the method returns null.
		if (operator == PaymentSdkType.MM_TYPE) {
			filePath = assetsDir + "m/";
    	} else if (operator == PaymentSdkType.UNIPAY_OFFLINE_TYPE) {
    		filePath = assetsDir + "u/";
    	} else if (operator == PaymentSdkType.EGAME_TYPE) {
    		filePath = assetsDir + "e/";
    	}
		
		Bitmap bitmap = null; 
		InputStream is = null;  	      
  	  
		Configuration config = context.getResources().getConfiguration();
		
		try {
			if (config.orientation == Configuration.ORIENTATION_LANDSCAPE)
			{
				try{
		    		is = context.getResources().getAssets().open(filePath + "splash_h.jpg");  
		    	}catch(IOException ex) {
		    		is = context.getResources().getAssets().open(filePath + "splash_h.png");  
		    	}
			}else if (config.orientation == Configuration.ORIENTATION_PORTRAIT)
			{
				try{
					is = context.getResources().getAssets().open(filePath + "splash_v.jpg");  
		    	}catch(IOException ex) {
		    		is = context.getResources().getAssets().open(filePath + "splash_v.png");  
		    	}
			}
		} catch (IOException e) {
			
		}

		// BitmapFactory.decodeStream returns null for data it cannot decode, and the stream is
		// closed either way.
		if(is != null) {
			bitmap = BitmapFactory.decodeStream(is);
			try {
				is.close();
			} catch (IOException e) {
			}
		}
		
    	return bitmap;  
	}
	
	/**
	 * Only the first line of cocospaylo.dat is used, split on commas. For example, "a,b" gives
	 * {"a","b"}. Returns null when there is no first line or an IOException occurs.
	 */
	private static String[] readLibraryNames(Context context) {
		
		InputStream is = null;
		try {
			AssetManager am = context.getAssets();
			is = am.open("cocospaylo.dat");
			
			String libraryList = readStreamToString(is);
			// readStreamToString has already used up and closed the asset stream, so the decoded
			// text is wrapped in a new stream before being read by line.
			if (!TextUtils.isEmpty(libraryList)) {
				is = new ByteArrayInputStream(libraryList.getBytes());
			}
			
			InputStreamReader isr = new InputStreamReader(is);
			BufferedReader br = new BufferedReader(isr);
			String libs = br.readLine();
			br.close();
			if (libs == null) {
				return null;
			}
			
			return libs.split(",");
		} catch (IOException e) {
			LogTag.error("error: " + e);
			return null;
		}
	}
	/**
	 * Binding is asynchronous, so the call that triggers a bind always gets null, and a later call
	 * may find the binder set. Callers must check for null. The rebind uses appContext, so
	 * initialize must have run.
	 */
	final IValriZaService getPayService() {
		if (payService != null) {
			return payService;
		}
		
		LogTag.warn("WTF!!! ValriZaService is not started or killed? Check the service is registed in AndroidMenifest.xml please.");
		startAndBindService(appContext);
		
		return null;
	}
	
	/**
	 * Returns null when the service is unbound or the remote call fails.
	 */
	public String getUid() {
		if (getPayService() != null) {
			try {
				return getPayService().getUid();
			} catch (RemoteException e) {
				LogTag.error("error: " + e);
			}
		}
		
		return null;
	}
	
	/**
	 * Returns null when the service is unbound or the remote call fails.
	 */
	public String getUidGenTime() {
		if (getPayService() != null) {
			try {
				return getPayService().getUidGenTime();
			} catch (RemoteException e) {
				LogTag.error("error: " + e);
			}
		}
		
		return null;
	}
	
	//显示渠道logo
	private void showSplash(Activity activity) {
		// With no filter line, shows splash.png. The image is decoded on the calling thread and
		// only the dialog work is posted to the UI thread.
		String str = this.getFilter(activity);
		if (str == null) {
			
			try {
				AssetManager am = activity.getResources().getAssets(); 
				InputStream splash = am.open("splash.png");
				final Bitmap bitmap = BitmapFactory.decodeStream(splash);
				splash.close();
				
				activity.runOnUiThread(new ShowSplashTask(this, activity, bitmap));

			} catch (IOException e) {
				// A missing or unreadable splash.png is logged and the method returns without
				// showing anything.
				LogTag.error("Can not load resource on show channel logo");
			}
			return;
		}
		
		// The first '|'-separated field must be an integer, or parseInt throws. 0 redirects
		// launcher starts; MM_TYPE, UNIPAY_OFFLINE_TYPE and EGAME_TYPE show that operator's image;
		// any other value shows nothing.
		int defaultTp = Integer.parseInt(str.split("\\|")[0]);
		if(defaultTp == 0) { //从启动器进入时跳转到 GameOpenActivity 并结束当前页面

			if (activity != null) {
				// Only a launcher start, meaning ACTION_MAIN with CATEGORY_LAUNCHER, is
				// redirected. Any other start with type 0 returns without showing a splash. The
				// null check covers intents that have no categories.
				Set<String> categories = activity.getIntent().getCategories();
				if (Intent.ACTION_MAIN.equals(activity.getIntent().getAction())
						&& categories != null
						&& categories.contains(Intent.CATEGORY_LAUNCHER)) {
					
					Intent intent = new Intent();
			    	ComponentName componentName = new ComponentName(activity.getPackageName(), "cn.cmgame.billing.api.GameOpenActivity");
			    	intent.setComponent(componentName);
			    	activity.startActivity(intent);
			    	// The theme is set and the current Activity finished so that only the newly
			    	// started screen stays visible.
			    	activity.setTheme(android.R.style.Theme_NoTitleBar_Fullscreen);
			    	activity.finish();
				}
			}	
			
			return;
		}

		if (defaultTp == PaymentSdkType.MM_TYPE || defaultTp == PaymentSdkType.UNIPAY_OFFLINE_TYPE
				|| defaultTp == PaymentSdkType.EGAME_TYPE) {
			
			activity.runOnUiThread(new ShowImageTask(this, activity, defaultTp));
			
			return;
		}
	}

	/**
	 * Skips all loading in a process named "<package>:remote", for example "com.example:remote".
	 * If the process name cannot be found, loading goes ahead as usual. The context must be an
	 * Application, or a RuntimeException is thrown.
	 */
	public void loadLibrary(Context context) {
		
		int pid = android.os.Process.myPid();
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		
		String processName = null;
		
		for(RunningAppProcessInfo process : activityManager.getRunningAppProcesses()) {
			if (process.pid == pid) {
				processName = process.processName;
				break;
			}
		}
		
		if (TextUtils.isEmpty(processName) == false) {
			if (processName.equals(context.getPackageName() + ":remote")) {
				return;
			}
		}
		
		if (Application.class.isInstance(context)) {
			String[] libs = readLibraryNames(context);
			if (libs != null) {
			    for(String lib : libs) {
			    	LogTag.verbose("lib: %s", lib);
			    	try {
			    		System.loadLibrary(lib);
			    	} catch(Exception | UnsatisfiedLinkError e) {
			    		LogTag.error("error: " + e);
			    	}
			    }
			}
		    
		    LogTag.debug("Load library is completed.");
		} else {
			throw new RuntimeException("Your context must implement Application to work");
		}
	}
	
	/**
	 * The order matters. PaymentManager is made before getInstance is used. The plugin manager
	 * exists before the "splashscreen" message is posted, or postMessage would drop it.
	 * serviceConnection is created before startAndBindService, because bindService skips while it
	 * is null. Calling this again rebuilds these objects.
	 */
	public void initialize(Context context) {
		LogTag.info("Initialize valriza ...");
		
		if (Activity.class.isInstance(context)) {
			appContext = context;
			CocosCrashHandler.getInstance().init(this);
			// the SMS and telephony helpers are bound to the Activity, so this one gets new ones
			smsUtil = null;
			telephonyUtility = null;
			this.cocosInterface = this;
			// This is the value getValriZaVersion returns.
			version = "1.4.7";
			connectivityManager = (ConnectivityManager)appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
			
			try {
				PaymentManager.make(this.cocosInterface);
			} catch (Exception e) {
				// If make fails, the exception is only logged, and the next line still calls
				// PaymentManager.getInstance.
				LogTag.debug("warning: " + e);
			}
			
			//注册短信接收器
			PaymentManager.getInstance().registerSmsReceiver();
			pluginManager = new CocosPluginManager(this.cocosInterface);
			pluginManager.init(false);
			// This goes through the plugin manager and is dropped if the manager is null. This
			// class's onMessage handles the same id.
			postMessage("splashscreen", "show");
			serviceConnection = new CocosServiceConnection(this);
			httpClient = new CocosHttpClient(appContext, 100, 30000);
			startAndBindService(appContext);
			
		} else {
			throw new RuntimeException("Your context must implement Activity to work");
		}
	}
	
	/**
	 * Reads the uid from uid_info.xml after UidManager has set it up. Any exception along the way
	 * falls back to a uid derived from device identifiers.
	 */
	final String loadUid() {
		String uid = null;
		try {
			UidManager.initUid(appContext);
			UidInfoXml xml = new UidInfoXml(appContext, "uid_info.xml");
			uid = xml.getUid();
		} catch(Exception e) {
			uid = generateUid(appContext);
		}
		return uid;
	}
	
	private static String generateUid(Context context) {
		DualSimTelephony dualSimTelephony = new DualSimTelephony(context);
		String imei = dualSimTelephony.getDeviceId();
		String iccId = dualSimTelephony.getSimSerialNumber();
		String imsi = dualSimTelephony.getSubscriberId();
		String androidId = new UniqueIdProvider(context).getAndroidId();
		
		// Null or empty identifiers become "" so that hashCode can be called on each of them.
		imei = TextUtils.isEmpty(imei) ? "" : imei;
		imsi = TextUtils.isEmpty(imsi) ? "" : imsi;
		iccId = TextUtils.isEmpty(iccId) ? "" : iccId;
		androidId = TextUtils.isEmpty(androidId) ? "" : androidId;

		try {
			// The high 64 bits are androidId's hash, sign-extended. The low 64 bits OR together
			// imei's hash shifted up 32, imsi's hash shifted up 16, and iccId's hash. Because
			// imsi's bits overlap both neighbours, two different identifier sets can yield the
			// same UUID. For example, an imsi hash of 0x1 adds 0x10000 to the low word.
			UUID uid = new UUID(androidId.hashCode(), ((long)imei.hashCode()) << 32 |  ((imsi.hashCode() & 0xFFFFFFFFL) << 16) | (iccId.hashCode() & 0xFFFFFFFFL));
			LogTag.debug("uid: " + uid.toString());
			return uid.toString();
		} catch(Exception e) {
			return "";
		}
	}
	
	/**
	 * Returns null until initialize has set it.
	 */
	public String getValriZaVersion() {
		return version;
	}

	/**
	 * Reads the channel from ItemMapper.xml through getItemMapper. Returns null when that asset
	 * cannot be loaded.
	 */
	public String getChannelId(Context context) {
		
		if (Activity.class.isInstance(context)) {
			if (appContext == null) {
				throw new RuntimeException("Your must call initialize() first!");
			}
			
			ItemMapping itemMapper = getItemMapper();
			if (itemMapper != null) {
				return itemMapper.getChannelID();
			}
		} else {
			throw new RuntimeException("Your context must implement Activity to work");
		}
		
		return null;
	}

	/**
	 * Builds a new object on every call. getAppInfo() with no argument returns the stored field
	 * instead.
	 */
	public IAppInfo getAppInfo(Context context) {
		return buildAppInfo(context);
	}

	/**
	 * On a JSONException this method only logs, and does not notify the callback itself.
	 */
	public void doPayment(Context context, String itemCode, PaymentCallback callback) {
		
		if (Activity.class.isInstance(context)) {
			if (appContext == null) {
				throw new RuntimeException("Your must call initialize() first!");
			}
			
			try {
				PaymentManager.getInstance().pay(this, itemCode, callback);
			} catch (JSONException e) {
				LogTag.error("call doPayment() error: " + e);
			}
		} else {
			throw new RuntimeException("Your context must implement Activity to work");
		}
	}

	/**
	 * Any exception from PaymentManager gives null instead of a list.
	 */
	public List getItemList(Context context) {
		
		if (Activity.class.isInstance(context)) {
			if (appContext == null) {
				throw new RuntimeException("Your must call initialize() first!");
			}
			
			try {
				return PaymentManager.getInstance().getItemList();
			} catch(Exception e) {
				LogTag.error("call getItemList() error: " + e);
			}
		} else {
			throw new RuntimeException("Your context must implement Activity to work");
		}
		
		return null;
	}

	/**
	 * Works with any Context and needs no initialize. Returns true only when the cocosswitcher
	 * asset has a non-empty first line, and false when the asset is missing.
	 */
	public boolean getItemSwitch(Context context) {
		boolean result = false;
		InputStream is = null;
		
		try {
			AssetManager am = context.getAssets();
			is = am.open("cocosswitcher");
			InputStreamReader isr = new InputStreamReader(is);
			BufferedReader br = new BufferedReader(isr);
			String line = br.readLine();
			br.close();
			
			if (TextUtils.isEmpty(line) == false) {
				result = true;
			}
		} catch(IOException e) {
			LogTag.error("Get switch error");
		}
		
		return result;
	}

	public boolean isActivateMonthly(Context context, String itemCode) {
		if (Activity.class.isInstance(context)) {
			if (appContext == null) {
				throw new RuntimeException("Your must call initialize() first!");
			}

			// The SDK type is worked out first and may call the service several times before
			// PaymentManager is asked.
			int defaultTp = getPaymentSdkType();
			try {
				return PaymentManager.getInstance().activateMonthly(this, itemCode, defaultTp);
			} catch (JSONException e) {
				LogTag.error("call isActivateMonthly() error: " + e);
			}
		} else {
			throw new RuntimeException("Your context must implement Activity to work");
		}
		
		return false;
	}

	public void dropActivateMonthly(Context context, String itemCode) {

		if (Activity.class.isInstance(context)) {
			if (appContext == null) {
				throw new RuntimeException("Your must call initialize() first!");
			}

			PaymentManager.getInstance().removeMonthly(itemCode);
		} else {
			throw new RuntimeException("Your context must implement Activity to work");
		}
	}
	
	/**
	 * Depending on the filter asset, this may finish the Activity passed in, when the filter type
	 * is 0 and the start came from the launcher.
	 */
	public void enter(Context context) {
		LogTag.info("enter()");
		if (Activity.class.isInstance(context)) {
			showSplash((Activity)context);
		} else {
			throw new RuntimeException("Your context must implement Activity to work");
		}
	}
	
	public void exit(Context context, ExitCallback callback) {
		// Before initialize the plugin manager is null, so the message is dropped and the callback
		// is never called.
		postMessage("exit", callback);
	}
	
	public void setEmuPay(boolean emuPay) {
		this.emuPay = emuPay;
	}
	
	/** Begin interface CocosInterface **/
	public Activity getActivity() {
		// Returns null before initialize.
		return (Activity)appContext;
	}
	
	/**
	 * For "splashscreen", "hide" dismisses the dialog and any other value shows a splash unless
	 * one is already showing. data must not be null there, because toString is called on it. The
	 * method always returns null.
	 */
	public Object onMessage(String id, Object data) {
		
		LogTag.debug(String.format("onMessage(): id=%s, data=%s", id, data));
		if ("splashscreen".equals(id))	{
			if ("hide".equals(data.toString())) {
				dismissSplash();
			} else if(splashDialog == null || splashDialog.isShowing() == false) {
				if(Activity.class.isInstance(appContext)) {
					showSplash((Activity)appContext);
				} else {
					throw new RuntimeException("Your context must implement Activity to work");
				}
			}
		} else if ("exit".equals(id)) {
			// data must be an ExitCallback or null, or the cast throws.
			ExitCallback callback = (ExitCallback)data;
			if (Activity.class.isInstance(appContext)) {
				int type = PaymentSdkType.UNKNOWN;
				String str = this.getFilter(appContext);
				if(str != null)
					type = Integer.parseInt(str.split("\\|")[0]);
				
				// If the filter gives UNKNOWN, or no plugin handles "exit_game", the callback is
				// confirmed directly, so exit never waits on a missing plugin. A null callback is
				// allowed.
				if(type == PaymentSdkType.UNKNOWN || !exec(type, getOperator(), "exit_game", callback, null)) {
					if (callback != null) {
						callback.onConfirm();
					}
				}
			} else {
				throw new RuntimeException("Your context must implement Activity to work");
			}		
		}
	
		return null;
	}

	/**
	 * Forwards the resume to the plugin manager, and does nothing before initialize.
	 */
	public void onResume() {
		if (pluginManager != null) {
			pluginManager.onResume(false);
		}
	}
	
	/**
	 * Forwards the pause to the plugin manager, and does nothing before initialize.
	 */
	public void onPause() {
		if (pluginManager != null) {
			pluginManager.onPause(false);
		}
	}
	
	/**
	 * Unbinds the service, unregisters the SMS receiver, destroys the plugins and drops the splash
	 * reference.
	 */
	public void onDestroy() {
		if(appContext != null) {
			unbindPayService(appContext);
		}
		PaymentManager.getInstance().unregisterSmsReceiver();
		if (pluginManager != null) {
			pluginManager.onDestroy();
		}
		if (splashDialog != null) {
			// Only the reference is dropped here; the dialog itself is not dismissed.
			splashDialog = null;
		}
	}
	
	/**
	 * Messages are dropped while pluginManager is null.
	 */
	public void postMessage(String id, Object data) {
		if (pluginManager != null) {
			pluginManager.postMessage(id, data);
		}
	}
	
	/**
	 * The plugin is stored before the launch so the result can reach it. A second call replaces
	 * the first plugin.
	 */
	public void startActivityForResult(final CocosPlugin plugin, Intent intent, int requestCode) {
		resultPlugin = plugin;
		getActivity().startActivityForResult(intent, requestCode);
	}
	
	/**
	 * The host Activity must forward its results here. Every result goes to the last registered
	 * plugin, whatever the requestCode.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		LogTag.debug("onActivityResult(): requestCode=%d, resultCode=%d, data=%s", requestCode, resultCode, data);
		if (resultPlugin != null) {
			resultPlugin.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	public void setActivityResultCallback(final CocosPlugin plugin) {
		resultPlugin = plugin;
	}
	
	public ExecutorService getThreadPool() {
		return threadPool;
	}
	
	/**
	 * The operator argument is ignored. false means there is no plugin manager or no plugin took
	 * the action, and onMessage's exit path relies on that.
	 */
	public boolean exec(int type, String operator, String action, Object args, JSONObject extra) {
		if (pluginManager != null) {
			return pluginManager.exec(type, action, args, extra);
		}
		
		return false;
	}

	/**
	 * Same as the five-argument exec with a null operator.
	 */
	public boolean exec(int sdkType, String action, Object callbackContext, JSONObject rawArgs) {
		return exec(sdkType, null, action, callbackContext, rawArgs);
	}

	public IAppInfo getAppInfo() {
		return appInfo;
	}

	public CocosHttpClient getHttpClient() {
		return httpClient;
	}

	/**
	 * Built lazily over the current Activity. initialize clears it so the next call builds a new
	 * one.
	 */
	public SmsUtil getSmsUtil() {
		if (smsUtil == null) {
			smsUtil = new SmsUtil(getActivity());
		}
		return smsUtil;
	}

	/**
	 * Built lazily over appContext. initialize clears it so the next call builds a new one.
	 */
	public TelephonyUtility getTelephonyUtility() {
		if (telephonyUtility == null) {
			telephonyUtility = new TelephonyUtility(appContext);
		}
		return telephonyUtility;
	}

	public boolean isPhoneNumberExisted() {
		// true only when the telephony info reports a non-empty phone number.
		return !TextUtils.isEmpty(getTelephonyUtility().getTelephonyInfo().getPhoneNumber());
	}

	// test_config.xml from the assets, read once
	private ConfigXmlParser getTestConfig() {
		if (testConfig == null) {
			try {
				// If the asset cannot be opened, falls back to the constructor that takes the file
				// name instead of a stream.
				testConfig = new ConfigXmlParser(appContext, appContext.getAssets().open(ConfigXmlParser.FILENAME));
			} catch (IOException e) {
				testConfig = new ConfigXmlParser(appContext, ConfigXmlParser.FILENAME);
			}
		}
		return testConfig;
	}

	public boolean inTestMode() {
		// Boolean.parseBoolean gives true only for "true", ignoring case, and gives false for
		// null.
		return Boolean.parseBoolean(getTestConfig().getTestMode());
	}

	/**
	 * The SDK type that test_config.xml's pay_type forces in test mode; INVALID when none is.
	 */
	public int getReportingSdkType() {
		if (inTestMode()) {
			try {
				// A missing or non-numeric pay_type ends up as INVALID.
				return Integer.parseInt(getTestConfig().getPayType());
			} catch (Exception e) {
			}
		}
		return PaymentSdkType.INVALID;
	}

	/**
	 * The SDK type whose plugin's behaviour is reported: the one payments now go through.
	 */
	public int getReportSdkType() {
		return getPaymentSdkType();
	}

	/**
	 * The default operator that ch_restrict.xml gives this channel for the operator, or null when
	 * it restricts nothing.
	 */
	public String getRestrictMccmnc(String mccmnc) {
		try {
			// Any exception gives null, including a missing asset or a null item mapper.
			InputStream is = appContext.getAssets().open(Config.CHANNEL_RESTRICT_CONFIG);
			return new ChannelXmlParser(is).getDefaultValue(getItemMapper().getChannelID(), mccmnc);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Closes the service connection and the game's Activity.
	 */
	public void endActivity() {
		// The service is unbound first, while appContext is still a live Activity, and then the
		// Activity is finished.
		unbindPayService(appContext);
		getActivity().finish();
	}

	public boolean isSecurityServiceRunning() {
		// Uses the same class-name check as startAndBindService, so a copy running in another app
		// also counts.
		return isServiceRunning(appContext);
	}

	/**
	 * forceNow runs r on the thread pool at once; otherwise it runs on the UI thread after delay.
	 */
	public void postMessage(Runnable r, boolean forceNow, long delay) {
		// When forceNow is true, delay is ignored.
		if (forceNow) {
			threadPool.submit(r);
		} else {
			new Handler(Looper.getMainLooper()).postDelayed(r, delay);
		}
	}

	public void saveSharedPreferences(String key, Map<String, String> items) {
		// key names the preferences file. apply writes asynchronously, and keys that are not in
		// items keep their stored values.
		SharedPreferences.Editor editor = appContext.getSharedPreferences(key, Context.MODE_PRIVATE).edit();
		for (Map.Entry<String, String> item : items.entrySet()) {
			editor.putString(item.getKey(), item.getValue());
		}
		editor.apply();
	}

	public String getSharedPreferences(String key, String name) {
		// Returns null when the name has not been saved.
		return appContext.getSharedPreferences(key, Context.MODE_PRIVATE).getString(name, null);
	}

	public PaymentManager getPaymentManager() {
		return PaymentManager.getInstance();
	}

	public CocosPluginManager getPluginManager() {
		return pluginManager;
	}
	
	public boolean inDebugMode() {
		return Config.DEBUG_MODE;
	}
	
	public boolean isEmuPay() {
		return emuPay;
	}
	
	public ItemMapping getItemMapper() {
		// Loaded on first use. If ItemMapper.xml cannot be opened, the field stays null and each
		// later call tries again.
		if (itemMapping == null) {
			AssetManager am = appContext.getResources().getAssets();
			InputStream is = null;
			try {
				is = am.open("ItemMapper.xml");
				itemMapping = new ItemMapping(is);
			} catch (IOException e) {
				LogTag.error("error: " + e);
			}
		}
		return itemMapping;
	}
	
	/**
	 * The steps run in this order. Emulated pay returns 255. Otherwise the service's type is
	 * fetched, and the filter asset may force or clear it. The service's type is kept if one of
	 * its plugin entries lists "000000" or the current operator. Failing both, findDefaultSdkType
	 * decides. For example, if the service says type T and an entry of type T lists the current
	 * operator, T is returned.
	 */
	public int getPaymentSdkType() {
		
		int serviceSdkType = PaymentSdkType.UNKNOWN;
		int defaultSdk;
		
		if (!isEmuPay())
		{
			if (getPayService() != null) {
				try {
					serviceSdkType = getPayService().getPaymentSdkType(appInfo);
				} catch (RemoteException e) {
					LogTag.error("error: " + e);
				}
			}
			
			String str = this.getFilter(appContext);
			if(str != null)
			{
				String[] strs = str.split("\\|");
				// A filter line with one field, such as "1", forces that type outright. A line
				// with more fields, such as "1|x", drops the service's answer (UNKNOWN) and falls
				// through to plugin matching.
				if(strs.length == 1)
					return Integer.parseInt(strs[0]);
				// The service's answer is discarded, so only an entry listing the operator for
				// UNKNOWN, or the default search, can still pick a type.
				serviceSdkType = PaymentSdkType.UNKNOWN;
			}
			
			for(CocosPluginEntry entry : pluginManager.getEntries().values()) {
				// An entry of the service's type that lists "000000" accepts that type for every
				// operator.
				if(serviceSdkType == entry.type && entry.mccmnc != null && entry.mccmnc.contains("000000"))
				{
					return serviceSdkType;
				}
			}
			
			String operator = getOperator();
			if (operator != null) {
				for(CocosPluginEntry entry : pluginManager.getEntries().values()) {
					if (entry.type == serviceSdkType && entry.mccmnc != null) {
						if (entry.mccmnc.contains(operator)) {
							return serviceSdkType;
						}
					}
				}
			}
			
			defaultSdk = findDefaultSdkType();
			LogTag.debug("Get default payment sdk: %d", defaultSdk);
			return defaultSdk;
		}
		
		return 255;
	}
	
	public String getOperator() {
		// When the service is bound but not in service state, the result is "000000", the same as
		// when it is unbound.
		if (isEmuPay())
			return "99999";
		
		if (inServiceState() && getPayService() != null) {
			try {
				return getPayService().getSimOperator();
			} catch (RemoteException e) {
				LogTag.error("error: " + e);
			}
		}
		
		return "000000";
	}
	
	public boolean isActiveNetwork() {
		// Returns true only for an active mobile or Wi-Fi network. Any other network type gives
		// false. connectivityManager is set in initialize.
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		if (activeNetworkInfo != null) {
			if (activeNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE
					|| activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
				return true;
			}
		}

		return false;
	}
	
	public long getNetworkTS() {
		// Falls back to the local clock in milliseconds when the service is unbound or the call
		// fails.
		if (getPayService() != null) {
			try {
				return getPayService().getNetworkTS();
			} catch (RemoteException e) {
				LogTag.error("error: " + e);
			}
		}
		
		return System.currentTimeMillis();
	}
	
	public void postLog() {
		// Runs UploadAppInfoTask on the shared pool, so this returns before the upload takes
		// place.
		threadPool.submit(new UploadAppInfoTask(this));
	}
	
	public boolean inServiceState() {
		// Returns false when the service is unbound or the call fails, and that makes getOperator
		// return "000000".
		if (getPayService() != null) {
			try {
				return getPayService().inServiceState();
			} catch (RemoteException e) {
				LogTag.error("error: " + e);
			}
		}
		
		return false;
	}
	
	public String getFilter(Context context){
		// Returns the first line of the "filter" asset, or null when the asset is missing or that
		// line is empty. Callers split the value on '|' and parse its first field as an SDK type.
		String filter = null; 
		try {
			AssetManager am = context.getAssets();
			InputStream is = am.open("filter");
			InputStreamReader isr = new InputStreamReader(is);
			BufferedReader br = new BufferedReader(isr);
			String line = br.readLine();
			br.close();
			if (!TextUtils.isEmpty(line)) {
				filter = line;
			}
		} catch(IOException e) {
		}
		return filter;
	}
	
	/** End interface CocosInterface **/
	
	final void unbindPayService(Context context) {

		// The callback is unregistered while the binder is still usable, before the connection is
		// released. payService itself is left unchanged by this method.
		if (payService != null) {
			try {
				payService.unregisterCallback(serviceCallback);
			} catch (RemoteException e) {
				LogTag.error("error: " + e);
			}
		}
		
		if (serviceConnection != null && context != null) {
			try {
				context.unbindService(serviceConnection);
				// Cleared only when unbinding succeeds. Afterwards no later bind can happen,
				// because bindService needs this connection.
				serviceConnection = null;
			} catch(Exception e) {
				LogTag.error("error: " + e);
			}
		}
	}
	
	static void submitServiceTask(ValriZaApi api) {
		// Used by code elsewhere in the package to run a ServiceTask on this instance's pool.
		api.threadPool.submit(new ServiceTask(api));
	}
	
	static void submitSyncTask(ValriZaApi api) {
		api.threadPool.submit(new SyncTask(api));
	}
	
	static void submitReportTask(ValriZaApi api) {
		api.threadPool.submit(new ReportTask(api));
	}

	// the service's callbacks, through PaymentCallback2
	static void handleInitPaymentSdk(ValriZaApi api) {
		// Schedules a SyncTask on the pool and returns at once.
		submitSyncTask(api);
	}

	static void handlePostAuth(ValriZaApi api) {
		// Schedules a ReportTask on the pool and returns at once.
		submitReportTask(api);
	}

	static void handlePostFirstActive(ValriZaApi api) {
		// The same as handlePostAuth, except the ReportTask is built with 9.
		api.threadPool.submit(new ReportTask(api, 9));
	}
	
	// 比较两个 "x.y.z" 版本号：version 较新返回 1，较旧返回 -1，相同或为空返回 0
	static int compareVersion(String version, String otherVersion) {
		if (TextUtils.isEmpty(otherVersion)) {
			return 0;
		}
		if (TextUtils.isEmpty(version)) {
			return 0;
		}
		
		// Only the first three dot-separated parts are compared. Each side is parsed as integers,
		// so the comparison is numeric: "1.10.0" against "1.9.9" gives 1 because 10 > 9. Likewise
		// "1.4.7" against "1.4.6" gives 1 at the third part.
		String[] otherParts = new String[3];
		String[] parts = new String[3];
		
		StringTokenizer otherTokenizer = new StringTokenizer(otherVersion, ".");
		int otherCount = 0;
		while (otherTokenizer.hasMoreTokens()) {
			otherParts[otherCount++] = otherTokenizer.nextToken();
		}
		
		StringTokenizer tokenizer = new StringTokenizer(version, ".");
		int count = 0;
		while (tokenizer.hasMoreTokens()) {
			parts[count++] = tokenizer.nextToken();
		}
		
		for (int index = 0; index < otherParts.length; index++) {
			// Integer.valueOf throws NumberFormatException for a part that is not numeric.
			int other = Integer.valueOf(otherParts[index]);
			int current = Integer.valueOf(parts[index]);
			if (current > other) {
				return 1;
			}
			if (current < other) {
				return -1;
			}
		}
		
		return 0;
	}
	
	// 通知其他应用中运行的 ValriZaService 退出，然后停止它
	static void killOldService(ValriZaApi api, Context context) {
		// For each copy of ValriZaService under another package, this unbinds, sends it the kill
		// command through startService, waits 300 ms, then stops it. The calling thread is blocked
		// for the 300 ms sleep once per copy found.
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		for(RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
			String pkg = service.service.getPackageName();
			String cls = service.service.getClassName();
			
			if (ValriZaService.class.getName().equals(cls) && !pkg.equals(context.getPackageName())) {
				LogTag.debug("killOldService(): " + pkg + "/" + cls);
				// The local binding is dropped before the foreign service is told to end.
				api.unbindPayService(context);
				
				Bundle bundle = new Bundle();
				bundle.putInt(ValriZaService.COMMAND, ValriZaService.COMMAND_KILL_SERVICE);
				Intent killIntent = new Intent(IValriZaService.class.getName());
				killIntent.setComponent(new ComponentName(pkg, cls));
				killIntent.putExtras(bundle);
				context.startService(killIntent);
				
				try {
					// Gives the foreign service a moment to act on the kill command before
					// stopService.
					Thread.sleep(300L);
				} catch (InterruptedException e) {
					LogTag.error("error: " + e);
				}
				
				Intent stopIntent = new Intent(IValriZaService.class.getName());
				stopIntent.setComponent(new ComponentName(pkg, cls));
				context.stopService(stopIntent);
			}
		}
	}
	
	static void bindPayService(ValriZaApi api, Context context) {
		// Gives code elsewhere in the package access to the private start-and-bind logic.
		api.startAndBindService(context);
	}
	
	/**
	 * Sends a JSON object built from fixed app id and version values, the given channel, the
	 * carrier id and the loaded uid. It is posted as the "appinfo" parameter, and
	 * AppInfoResponseHandler handles the reply. loadUid runs on the calling thread.
	 */
	static void getFishingjoy3AppInfo(ValriZaApi api, IAppInfo info) {
		LogTag.debug("getFishingjoy3AppInfo()");
		JSONObject json = new JSONObject();
		try {
			json.put("app_id", "APP_ID_PLACEHOLDER");
			json.put("app_channel", info.getAppChannel());
			json.put("app_version", "9.9.9");
			json.put("province", new CarrierInfo(api.appContext).getCarrierId());
			json.put("uid", api.loadUid());
			
			RequestParams params = new RequestParams();
			params.put("appinfo", json.toString());
			api.httpClient.post(0, params, new AppInfoResponseHandler(api));
		} catch (JSONException e) {
			LogTag.error("error: " + e);
		}
	}
	
	static JSONObject buildLog(ValriZaApi api) throws JSONException {
		// The time field comes from the service, or from the local clock when the service is
		// unavailable.
		JSONObject json = new LogInfo(api).toJson();
		json.put("time", api.getNetworkTS());
		return json;
	}
	
	static void postSdkResult(ValriZaApi api, int type, String result) {
		// The result is dropped when the service is unbound, and a RemoteException is only logged.
		if (api.getPayService() != null) {
			try {
				api.getPayService().postLog(type, result);
			} catch (RemoteException e) {
				LogTag.error("error: " + e);
			}
		}
	}
}
