/*
 * Carries one purchase from an item code to a running payment plugin or to sent SMS messages.
 * pay() queues a PayTask that looks up the item on a background thread. In that task, prePayment
 * picks an SDK type and plugin and builds the JSON order, and then execPayment runs the plugin on
 * the UI thread. SMS outcomes return through onAction, which closes dialogs and reports success,
 * failure or cancel. The chosen sdkType and plugin live in inherited fields, so executeSendSms and
 * getCustomOrderId only work after prePayment has chosen them.
 */
package com.valriza.payment;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup.LayoutParams;

import com.valriza.ValriZaApi;
import com.valriza.Config;
import com.valriza.ItemMapping;
import com.valriza.LogTag;
import com.valriza.PayItemInfo;
import com.valriza.SerializableMap;
import com.valriza.SimInfo;
import com.valriza.event.EventEntry;
import com.valriza.event.EventHandler;
import com.valriza.framework.CocosInterface;
import com.valriza.framework.CocosPlugin;
import com.valriza.framework.CocosPluginEntry;
import com.valriza.gui.CustomPaymentDialog;
import com.valriza.gui.ICustomDialog;
import com.valriza.gui.SkinManager;
import com.valriza.payment.PaymentResult.Status;
import com.valriza.util.FileUtil;
import com.valriza.util.SmsUtil;
import com.valriza.util.PayConfigParser;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class PaymentManager extends IPaymentManager implements SmsUtil.SmsSenderListener, EventHandler.EventListener {

    /**
     * Set once by make(). A second make() throws, and getInstance() throws until make() has run.
     */
    private static PaymentManager mInstance;
    /**
     * Preferences file for monthly flags. An item code maps to "1" once activateMonthly sees it
     * active, and to "0" after removeMonthly.
     */
    private static final String MONTHLY_PREFERENCES = "valriza_monthly";
    /**
     * Button state of the custom dialog. prePayment resets both flags to false before each
     * payment.
     */
    private boolean mIsButtonOkPressed;
    private boolean mIsButtonCancelPressed;
    /**
     * The pay dialog currently held. showDialog will not create a second one while this one is
     * showing.
     */
    private ICustomDialog payDialog;
    private String themeVersion;

    // for sdk report
    private int originSdkType = PaymentSdkType.UNKNOWN;

    // for custom send sms
    public void executeSendSms() {
        // Sends the payment SMS messages for the current plugin, with this object as the listener,
        // so results arrive in onAction. A customtheme.co archive in the app's layout directory
        // comes first. If it exists and passes the MD5 check, its tiny_itemmapper.xml gives
        // address/body pairs for this item and operator. If that yields nothing, the code falls
        // back to the plugin's own SMS data.
        if (ccInc.inTestMode()) {
            LogTag.debug("executeSendSms(): " + plugin);
        }
        // A null plugin means prePayment has not chosen one, so there is no address or body to
        // send.
        if (plugin == null) {
            return;
        }
        int length = 0;
        ArrayList<Map<String, String>> customData = new ArrayList<Map<String, String>>();
        File customPayDir = new FileUtil(ccInc.getActivity(), "layout/" + ccInc.getActivity().getPackageName() + File.separator).getFile("customtheme.co");
        if (customPayDir.exists()) {
            // A failed checksum ends the payment with EXCEPTION instead of falling back to the
            // plugin's messages.
            if (!Config.checkMd5(ccInc.getActivity(), customPayDir)) {
                callPayFail(Status.EXCEPTION, "custom theme file md5 error");
                return;
            }
            ZipFile customZipFile = null;
            InputStream customInputStream = null;
            try {
                customZipFile = new ZipFile(customPayDir.getPath());
                ZipEntry customTinyItemMapperStream = customZipFile.getEntry("tiny_itemmapper.xml");
                customInputStream = customZipFile.getInputStream(customTinyItemMapperStream);
                PayConfigParser tim = new PayConfigParser(customInputStream);
                customData = tim.getPayChannels(itemCode, ccInc.getOperator());
                length = customData.size();
                customInputStream.close();
                customZipFile.close();
            } catch (Exception e1) {
                LogTag.error("get tiny item mapper file error.");
            } finally {
                if (customInputStream != null) {
                    try {
                        customInputStream.close();
                    } catch (IOException e2) {
                    }
                }
                if (customZipFile != null) {
                    try {
                        customZipFile.close();
                    } catch (IOException e2) {
                    }
                }
            }

            // Each channel map gives one message. For example, two channels fill address[0..1] and
            // body[0..1], and both are sent in a single call.
            if (length > 0) {
                String[] address = new String[length];
                String[] body = new String[length];
                for (int i = 0; i < length; i++) {
                    address[i] = customData.get(i).get("address");
                    body[i] = customData.get(i).get("body");
                }
                ccInc.getSmsUtil().executeSendSms(address, body, this);
                return;
            }
        }

        // For a multi-message plugin, the batch send is tagged with the channel id from
        // createDataBatch when that id is non-empty. Otherwise the same arrays are sent untagged.
        if (plugin.isMulitSmsSend()) {
            String channelId = plugin.createDataBatch();
            if (!TextUtils.isEmpty(channelId)) {
                ccInc.getSmsUtil().executeSendSms(plugin.getMulitSmsAddress(), plugin.getMulitSmsBody(), channelId, this);
            } else {
                ccInc.getSmsUtil().executeSendSms(plugin.getMulitSmsAddress(), plugin.getMulitSmsBody(), this);
            }
        } else {
            // A single-message plugin is sent through the same array-based call, using one-element
            // arrays.
            ccInc.getSmsUtil().executeSendSms(
                    new String[] {plugin.getSmsAddress()},
                    new String[] {plugin.getSmsBody()}, this
            );
        }
    }

    public void setCustomButtonOkPressed(boolean isPressed) {
        mIsButtonOkPressed = isPressed;
    }

    public void setCustomButtonCancelPressed(boolean isPressed) {
        mIsButtonCancelPressed = isPressed;
    }

    public boolean getCustomButtonOkPressed() {
        return mIsButtonOkPressed;
    }

    public boolean getCustomButtonCancelPressed() {
        return mIsButtonCancelPressed;
    }

    /**
     * Synchronized so that two concurrent first calls cannot both see a null instance and build
     * two managers.
     */
    synchronized static public PaymentManager make(CocosInterface ccInc) {
        if (mInstance != null) {
            throw new RuntimeException("PaymentManager.make() should only be called once");
        }

        mInstance = new PaymentManager(ccInc);
        return mInstance;
    }

    static public PaymentManager getInstance() {
        if (mInstance == null) {
            throw new RuntimeException("PaymentManager.getInstance() can't be called before make()");
        }

        return mInstance;
    }

    private PaymentManager(final CocosInterface ccInc) {
        this.ccInc = ccInc;
        // collect the running applications in the background
        ccInc.postMessage(new Runnable() {
            @Override
            public void run() {
                getRunningProcess(ccInc.getActivity());
            }
        }, true, 0L);
    }

    /**
     * Matches each running process name against the processName of installed apps, skipping
     * "system" and "com.android.phone". Returns null only for a null context, and an empty list
     * when nothing matches.
     */
    private List<ApplicationInfo> getRunningProcess(Context context) {
        if (context == null) {
            return null;
        }
        // Loads the whole installed-app list once, so each lookup below is a linear scan of that
        // list.
        PackagesInfo pkgInfo = new PackagesInfo(context);
        ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<RunningAppProcessInfo> process = activityManager
                .getRunningAppProcesses();
        List<ApplicationInfo> list = new ArrayList<ApplicationInfo>();
        for (RunningAppProcessInfo rpi : process) {
            if (rpi.processName.equals("system")
                    || rpi.processName.equals("com.android.phone")) {
                continue;
            }
            ApplicationInfo applicationInfo = pkgInfo
                    .getInfo(rpi.processName);
            if (applicationInfo != null) {
                list.add(applicationInfo);
            }
        }
        return list;
    }

    /**
     * Returns early while a dialog is showing. A held dialog that is no longer showing is simply
     * replaced. The window is made transparent and full screen before show().
     */
    public void showDialog(CocosPlugin plugin, Map<String, String> itemMap) {
        if (payDialog != null) {
            if (payDialog.isShowing()) {
                return;
            }
        }
        payDialog = CustomPaymentDialog.newInstance(plugin, itemMap, this);
        ColorDrawable dw = new ColorDrawable(0x00000000);
        payDialog.getWindow().setBackgroundDrawable(dw);
        payDialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        payDialog.show();
    }

    /**
     * Unlike dimissDialog, this dismisses the held dialog even when it is not showing, and it
     * leaves the SMS progress dialog alone.
     */
    public void dismssDialog() {
        if (payDialog != null) {
            payDialog.dismiss();
            payDialog = null;
        }
    }

    public String getThemeVersion() {
        return themeVersion;
    }

    public void setThemeVersion(String themeVersion) {
        this.themeVersion = themeVersion;
    }

    /**
     * Null until prePayment has chosen a plugin.
     */
    public String getCustomOrderId() {
        if (plugin != null) {
            if (ccInc.inTestMode()) {
                LogTag.debug("custom order id: %s", plugin.getCustomOrderId());
            }
            return plugin.getCustomOrderId();
        }
        return null;
    }

    /**
     * Reports the switch as success-origin-from-to, then makes the new type the origin for the
     * next report. Example: originSdkType 256 (its start value), fromSdkType 0, sdkType 3 and
     * success true give "1-256-0-3", and originSdkType becomes 3.
     */
    private void postSdkSwitch(int fromSdkType, int sdkType, boolean success) {
        ((ValriZaApi)ccInc).doPostSDKSwitchResult(getSDKSwitchResult(originSdkType, fromSdkType, sdkType, success ? 1 : 0));
        originSdkType = sdkType;
    }

    /**
     * Installed applications sorted by display name, used to turn a process name into its
     * ApplicationInfo.
     */
    private class PackagesInfo {
        private final List<ApplicationInfo> appList;

        PackagesInfo(Context context) {
            PackageManager pkgManager = context.getApplicationContext()
                    .getPackageManager();

            // This flag also lists packages that were uninstalled but whose data was kept.
            appList = pkgManager.getInstalledApplications(
                    PackageManager.GET_UNINSTALLED_PACKAGES);
            Collections.sort(appList,
                    new ApplicationInfo.DisplayNameComparator(pkgManager));
        }

        /**
         * Returns the first app whose processName equals pkgName. Returns null for a null name or
         * when there is no match.
         */
        ApplicationInfo getInfo(String pkgName) {
            if (pkgName == null) {
                return null;
            }
            for (ApplicationInfo app : appList) {
                if (pkgName.equals(app.processName)) {
                    return app;
                }
            }
            return null;
        }
    }

    /**
     * Looks up the item and calls prePayment off the UI thread, then calls execPayment on the UI
     * thread. A null result means a failure was already reported, so onPostExecute does nothing.
     */
    private class PayTask extends AsyncTask<Void, Void, JSONObject> {

        private Map<String, Object> itemMap;
        private int payMode;
        private String itemCode;
        private String cpParam;

        private PayTask(int payMode, String itemCode, String cpParam) {
            this.payMode = payMode;
            this.itemCode = itemCode;
            this.cpParam = cpParam;
            LogTag.info("run PayTask: payMode=%d, itemCode=%s, cpParam=%s", payMode,
                    itemCode, cpParam);
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected JSONObject doInBackground(Void... arg0) {
            try {
                // An unknown code throws and reports ITEM_INVALID. A null map reports NO_ITEM
                // instead.
                itemMap = mapper.getPaySdkItemInfo(itemCode);
            } catch (ItemMapping.ItemNotFoundException e) {
                callPayFail(PaymentResult.Status.ITEM_INVALID);
                return null;
            }
            if (itemMap == null) {
                callPayFail(PaymentResult.Status.NO_ITEM);
                return null;
            }
            return prePayment(itemCode, payMode, cpParam, itemMap);
        }

        @Override
        protected void onPostExecute(JSONObject jsonData) {
            if (jsonData != null) {
                execPayment(jsonData);
            }
        }
    }

    /**
     * Same as the four-argument pay, with a null CP parameter.
     */
    public void pay(ValriZaApi api, String itemCode, PaymentCallback callback) throws JSONException {
        pay(api, itemCode, null, callback);
    }

    /**
     * The items of ItemMapper.xml, in file order.
     */
    public List<PayItemInfo> getItemList() throws Exception {
        // Each item's code is read from its XML node, and its name, price and number then come
        // from getPaySdkItemInfo. Any lookup failure propagates to the caller.
        ItemMapping itemMapper = ccInc.getItemMapper();
        NodeList items = itemMapper.getXMLItemObjects();
        List<PayItemInfo> list = new ArrayList<PayItemInfo>();
        for (int i = 0; i < items.getLength(); i++) {
            String code = itemMapper.getElementAttribute((Element) items.item(i), ItemMapping.ITEM_CODE);
            Map<String, Object> item = itemMapper.getPaySdkItemInfo(code);
            list.add(new PayItemInfo(code, (String) item.get(ItemMapping.ITEM_NAME),
                    (String) item.get(ItemMapping.ITEM_PRICE), (String) item.get(ItemMapping.ITEM_NUMBER)));
        }
        return list;
    }

    /**
     * Whether the monthly item is active: remembered once the plugin of the given type has said
     * so, until removeMonthly.
     */
    public boolean activateMonthly(ValriZaApi api, String itemCode, int sdkType) throws JSONException {
        // A stored "1" returns true without asking the plugin. The "0" written by removeMonthly
        // fails this check and forces a new query.
        if ("1".equals(api.getSharedPreferences(MONTHLY_PREFERENCES, itemCode))) {
            return true;
        }
        JSONObject args = new JSONObject();
        args.put(ItemMapping.ITEM_CODE, itemCode);
        // The plugin of the given sdkType answers the query. Only a true answer is saved.
        boolean active = api.exec(sdkType, Config.ACTION_GET_ACTIVATE_MONTHLY, null, args);
        if (active) {
            Map<String, String> items = new HashMap<String, String>();
            items.put(itemCode, "1");
            api.saveSharedPreferences(MONTHLY_PREFERENCES, items);
        }
        return active;
    }

    public void removeMonthly(String itemCode) {
        Map<String, String> items = new HashMap<String, String>();
        items.put(itemCode, "0");
        ccInc.saveSharedPreferences(MONTHLY_PREFERENCES, items);
    }

    public void registerSmsReceiver() {
        ccInc.getSmsUtil().registerReceiver();
    }

    public void unregisterSmsReceiver() {
        ccInc.getSmsUtil().unregisterReceiver();
    }

    /**
     * Returns as soon as the task is queued. Outcomes are reported later from the task through
     * callPayFail or the plugin.
     */
    @Override
    protected void pay(int payMode, String itemCode, String cpParam) throws Exception {
        new PayTask(payMode, itemCode, cpParam).execute(new Void[0]);
    }

    /**
     * Chooses sdkType and plugin and builds the order JSON. It returns null after reporting a
     * failure. A reporting SDK type from the API is used as is. Otherwise the default type is
     * used, with three overrides: the online entry when the price is over the limit or the phone
     * has no service; a saved or GB type for MDO items with empty config; and finally any MCC/MNC
     * restriction.
     */
    private JSONObject prePayment(String itemCode, int payMode, String cpParam, Map<String, Object> itemMap) {
        sdkType = ((ValriZaApi) ccInc).getReportingSdkType();
        if (sdkType == -1 || sdkType == PaymentSdkType.UNKNOWN) {
            sdkType = ccInc.getPaymentSdkType();
            String mnc = ccInc.getOperator();
            // Example: itemPrice "3000.5" exceeds the limit. Without a network, this reports
            // NO_SIM when there is no service or the SIM is not ready, and NO_CONNECTIVITY
            // otherwise. With a network, it switches to the online SDK.
            if (exceedPaySum(itemMap) || !ccInc.inServiceState()) {
                if (!ccInc.isActiveNetwork()) {
                    sdkType = PaymentSdkType.UNKNOWN;

                    if (!ccInc.inServiceState() || !ccInc.getTelephonyUtility().getTelephonyInfo().isSimReady()) {
                        callPayFail(Status.NO_SIM);
                        return null;
                    }
                    callPayFail(Status.NO_CONNECTIVITY);

                    return null;
                }
                sdkType = getOnlinePayment();
                // The restriction lookup below then uses the online key instead of the SIM
                // operator.
                mnc = "000000";
            }

            Element itemSdkElement = null;
            // A lookup error leaves the element null, which skips the empty-config branch below.
            try {
                itemSdkElement = mapper.getPaySDKElement(itemCode, sdkType);
            } catch (Exception e) {
            }
            boolean isElementEmpty = false;
            try {
                isElementEmpty = mapper.isAllElementEmpty(itemSdkElement);
            } catch (Exception e) {
            }
            // An element whose fields are all empty means this SDK has no config for the item.
            // Only MDO_TYPE may fall back; every other type fails with NO_ITEM.
            if (itemSdkElement != null && isElementEmpty) {
                if (sdkType != PaymentSdkType.MDO_TYPE) {
                    callPayFail(Status.NO_ITEM);
                    return null;
                }
                try {
                    String simCode = ccInc.getSharedPreferences("valriza_sdk_type",
                        "province");
                    SimInfo si = new SimInfo(ccInc.getActivity());
                    // The saved sdkType is reused only while the SIM's province code equals the
                    // saved province; otherwise GB_TYPE is used. A missing or non-numeric saved
                    // type throws in Integer.valueOf and reports EXCEPTION.
                    if (!TextUtils.isEmpty(simCode) && simCode.equals(si.getProvinceCode())) {
                        String preSdkType = ccInc.getSharedPreferences(
                            "valriza_sdk_type", "sdkType");
                        sdkType = Integer.valueOf(preSdkType);
                    } else {
                        sdkType = PaymentSdkType.GB_TYPE;
                    }
                } catch (Exception e) {
                    callPayFail(Status.EXCEPTION, e.toString());
                    return null;
                }
            }

            // A null result means no restriction. An empty string forces UNKNOWN. Any other value
            // selects that code's default SDK.
            String restrictedMnc = ((ValriZaApi) ccInc).getRestrictMccmnc(mnc);
            if (restrictedMnc != null) {
                if (!TextUtils.isEmpty(restrictedMnc)) {
                    sdkType = ((ValriZaApi) ccInc).getDefaultPaymentSdk(restrictedMnc);
                } else {
                    sdkType = PaymentSdkType.UNKNOWN;
                }
            }
        }

        // Throws instead of reporting through callPayFail.
        if (ccInc.getPluginManager() == null) {
            throw new RuntimeException("PluginManager is null!");
        }

        // The plugin chosen here is the one that execPayment, executeSendSms and getCustomOrderId
        // use later.
        plugin = ccInc.getPluginManager().getPlugin(sdkType);
        if (plugin == null) {
            callPayFail(Status.NO_SDK_CLASS);
            return null;
        }

        // online mode
        if (payMode == 1) {
            // Online mode (payMode 1) needs both an active network and a non-empty cpParam.
            if (!ccInc.isActiveNetwork()) {
                callPayFail(Status.NO_CONNECTIVITY);
                return null;
            }
            if (TextUtils.isEmpty(cpParam)) {
                callPayFail(Status.NO_CPPARAM);
                return null;
            }
        }

        // Creates an empty .lock marker in the cache directory if it is absent. A creation error
        // is only logged, and the payment goes on.
        File cacheDir = FileUtil.getCacheDir(ccInc.getActivity());
        File lockFile = new File(cacheDir, ".lock");
        if (!lockFile.exists() ) {
            try {
                lockFile.createNewFile();
            } catch (IOException e) {
                LogTag.error("createNewFile error: ", e);
            }
        }
        mIsButtonOkPressed = false;
        mIsButtonCancelPressed = false;
        // The order holds every item field plus payMode and cpParam.
        JSONObject jsonData = convertMapToJson(itemMap);
        Config.putJsonDataSafed(jsonData, "payMode", payMode);
        Config.putJsonDataSafed(jsonData, "cpParam", cpParam);
        return jsonData;
    }

    /**
     * Sends init_sdk first when the plugin is not yet done, then do_payment. A true result reports
     * a switch from the default type to the chosen one; false reports EXCEPTION.
     */
    private void execPayment(JSONObject jsonData) {
        if (plugin != null && !plugin.isDone)
            ccInc.exec(sdkType, "init_sdk", null, null);
        if (ccInc.exec(sdkType, "do_payment", null, jsonData)) {
            // report the sdk switch
            postSdkSwitch(ccInc.getPaymentSdkType(), sdkType, true);
        } else {
            callPayFail(Status.EXCEPTION);
        }
    }

    /**
     * Starts the pay activity with the item map wrapped as the serializable extra "map". The
     * result is routed to the plugin with request code 8081.
     */
    private void execPayment(Map<String, Object> itemMap) {
        Intent intent = new Intent();
        intent.setAction(ccInc.getActivity().getPackageName() + ".intent.action.PAY");
        intent.setClassName("com.valriza.app.pay", "com.valriza.app.pay.CocoPayActivity");
        Bundle bundle = new Bundle();
        SerializableMap sMap = new SerializableMap();
        sMap.setMap(itemMap);
        bundle.putSerializable("map", sMap);
        intent.putExtras(bundle);
        ccInc.startActivityForResult(plugin, intent, 8081);
    }

    public interface PayOnlineListener {
        public void onSuccess(JSONObject data);
    }

    /**
     * Posts itemInfo to /order/prepayment with ccInc's HTTP client. The loading dialog is shown at
     * start and hidden at finish, whatever the outcome.
     */
    public void payOnline(String url, JSONObject itemInfo, final PayOnlineListener payListener) {
        ccInc.getHttpClient().post(ccInc.getActivity(), "/order/prepayment",
                itemInfo, new AsyncHttpResponseHandler()
                {
                    @Override
                    public void onStart() {
                        if (ccInc.inTestMode()) {
                            LogTag.debug("order prepayment start");
                        }
                        showPayLoadingDialog();
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        try {
                            // Decodes the body with the platform default charset. A body that is
                            // not valid JSON, or an exception thrown by the listener, lands in the
                            // catch below.
                            JSONObject result = new JSONObject(new String(responseBody));
                            if (ccInc.inTestMode()) {
                                LogTag.debug("execPaymentOnline() order prepayment success[%d] %s", statusCode, result);
                            }
                            if (payListener != null) {
                                payListener.onSuccess(result);
                            }
                        } catch (Exception e) {
                            callPayFail(Status.EXCEPTION, e.toString());
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        if (ccInc.inTestMode()) {
                            LogTag.debug("order prepayment fail[%d]", statusCode);
                        }
                        // Any HTTP failure reports EXCEPTION, with the status code in the reason.
                        callPayFail(Status.EXCEPTION, "http request fail: " + statusCode);
                    }
                    @Override
                    public void onFinish() {
                        if (ccInc.inTestMode()) {
                            LogTag.debug("order prepayment finish");
                        }
                        hidePayLoadingDialog();
                    }
                });
    }

    private JSONObject convertMapToJson(Map<String, Object> dataMap) {
        JSONObject json = new JSONObject();
        Set<String> keySet = dataMap.keySet();
        for (String key : keySet) {
            // Each value goes through Config.putJsonDataSafed, so JSONException handling stays in
            // one place.
            Config.putJsonDataSafed(json, key, dataMap.get(key));
        }
        return json;
    }

    /**
     * A key whose value cannot be read is stored with null, so the map keeps every key of the JSON
     * object.
     */
    public static Map<String, Object> convertJsonToMap(JSONObject json) {
        Map<String, Object> dataMap = new HashMap<String, Object>();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = null;
            try {
                value = json.get(key);
            } catch (JSONException e) {
            }
            dataMap.put(key, value);
        }
        return dataMap;
    }

    /**
     * True only when itemPrice parses to more than 3000. For example, "3000" gives false and
     * "3000.01" gives true. An empty price gives false, and so does any exception, such as a
     * non-String value or an unparsable number.
     */
    private boolean exceedPaySum(Map<String, Object> itemMap) {
        try {
            Iterator<String> keys = itemMap.keySet().iterator();
            while (keys.hasNext()) {
                String key = keys.next();
                String value = (String) itemMap.get(key);
                if (key.equals("itemPrice")) {
                    if (!TextUtils.isEmpty(value)) {
                        if (Double.valueOf(value) > 3000) {
                            return true;
                        }
                    }
                }
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }

    /**
     * The first pass prefers a default entry whose mccmnc contains "000000"; the second pass takes
     * any such entry. Among several matches, HashMap iteration decides which one wins. Returns
     * UNKNOWN when none match or there is no plugin manager.
     */
    private int getOnlinePayment() {
        if (ccInc.getPluginManager() == null) {
            return PaymentSdkType.UNKNOWN;
        }
        HashMap<Integer, CocosPluginEntry> map = ccInc.getPluginManager().getEntries();
        for (CocosPluginEntry entry : map.values()) {
            if (entry.isDefault && entry.mccmnc != null && entry.mccmnc.contains("000000")) {
                return entry.type;
            }
        }
        for (CocosPluginEntry entry : map.values()) {
            if (entry.mccmnc != null && entry.mccmnc.contains("000000")) {
                return entry.type;
            }
        }
        return PaymentSdkType.UNKNOWN;
    }

    private String getSDKSwitchResult(int originSdk, int fromSdk, int sdk, int success) {
        return String.valueOf(success) + "-" + String.valueOf(originSdk) + "-"
                + String.valueOf(fromSdk) + "-" + String.valueOf(sdk);
    }

    /**
     * SMS sender callback. Every code except 6 first hides the progress dialog and closes the pay
     * dialog. Code 5 stops there without reporting, and codes not listed do nothing.
     */
    @Override
    public void onAction(int action, int param) {
        if (ccInc.inTestMode()) {
            LogTag.debug("onAction(): actionCode=%d, resultCode=%d", action, param);
        }
        switch (action) {
        case 1: // send success
            dimissDialog();
            callPaySuccess();
            break;
        case 3: // send fail
            dimissDialog();
            // The sender's result code becomes the failure reason text.
            callPayFail(Status.SEND_FAIL, String.valueOf(param));
            break;
        case 0: // send time out
            dimissDialog();
            callPayFail(Status.SEND_TIME_OUT);
            break;
        case 2: // user cancel
            dimissDialog();
            callPayCancel();
            break;
        case 5:
            dimissDialog();
            break;
        case 4: // exception
            dimissDialog();
            callPayFail(Status.EXCEPTION);
            break;
        case 6: // show progress dialog
            ccInc.getSmsUtil().showProgressDialog();
            break;
        }
    }

    /**
     * Hides the SMS progress dialog, then dismisses the pay dialog only if it is showing. A held
     * dialog that is not showing stays referenced.
     */
    private void dimissDialog() {
        ccInc.getSmsUtil().hideProgressDialog();
        if (payDialog != null && payDialog.isShowing()) {
            payDialog.dismiss();
            payDialog = null;
        }
    }

    /**
     * For event 0001, fetches the custom theme from url and md5 through SkinManager, then saves
     * url, md5 and both two-confirmation flags under two_confirmation_config. Other event ids are
     * ignored. Any error, such as a null event id, is only logged.
     */
    @Override
    public void onEventSuccess(EventEntry entry) {
        if (ccInc.inTestMode()) {
            LogTag.debug("onEventSuccess(): " + entry);
        }
        try {
            if (entry.getEventId().equals("0001")) {
                String url = (String) entry.getEvents().get("url");
                String md5 = (String) entry.getEvents().get("md5");
                String twoConfirmationPay = (String) entry.getEvents().get("needTwoConfirmationPay");
                String twoConfirmationBack = (String)entry.getEvents().get("needTwoConfirmationBack");
                SkinManager.getInstance().getCustomTheme(url, md5);
                Map<String, String> dataMap = new HashMap<String, String>();
                dataMap.put("url", url);
                dataMap.put("md5", md5);
                dataMap.put("two_confirmation_pay", twoConfirmationPay);
                dataMap.put("two_confirmation_back", twoConfirmationBack);
                ccInc.saveSharedPreferences("two_confirmation_config", dataMap);
            }
        } catch (Exception e) {
            LogTag.error("onEventSuccess error: ", e);
        }
    }
}
