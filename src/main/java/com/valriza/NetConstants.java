/*
 * Server base addresses plus the request paths and parameter names of the SDK's HTTP API. The
 * paths start with a slash, and the RESPONSE_ names are keys read from replies while the URL_
 * names are request parameter keys. Holds values only, no logic.
 */
package com.valriza;

public class NetConstants
{
	/**
	 * Production base over HTTPS; the test base below uses plain HTTP.
	 */
	public static final String SERVER_IP = "https://payment.paysdk.example/api/sdk";
    public static final String TEST_SERVER_IP = "http://10.0.2.86:2183/api/sdk";
	/*
	 * get sdk config
	 */
	public static final String GET_SDK = "/config";
	/**
	 * Key of the configuration in the reply to GET_SDK.
	 */
	public static final String RESPONSE_GET_SDK = "sdk";
	/*
	 * get payid
	 */
	public static final String GET_PAY_ID = "/order";
	public static final String RESPONSE_GET_PAY_ID = "payid";
	/*
	 * get pay result
	 */
	public static final String GET_PAY_RESULT = "/status";
	/*
	 * get sdk switch time
	 */
	public static final String GET_SDK_SWITCH_TIME = "/switchtime";
	public static final String RESPONSE_GET_SDK_SWITCH_TIME = "switchtime";
	/*
	 * get custom theme
	 */
	public static final String GET_CUSTOM_THEME = "/customtheme";
	/*
	 * post sdk switch result
	 */
	public final static String POST_SDK_SWITCH_RESULT = "/switchresult";
	/*
	 * post info
	 */
	public static final String POST_INFO = "/upload";
	/*
	 * post update result
	 */
	public final static String POST_SERVICE_UPDATE_RESULT = "/updateresult";
	/*
	 * keys
	 */
	public static final String URL_SDK_INFO_PARA = "sdk";
	public static final String URL_APP_INFO_PARA = "appinfo";
	public static final String URL_PAY_PARA = "payinfo";
	public static final String URL_UAP_PARA = "uapinfo";
	public static final String URL_PAY_ID_PARA = "payid";
	public static final String URL_UID_PARA = "uid";
	/**
	 * Some keys are short codes such as "sr", and the text must match what the server expects
	 * exactly.
	 */
	public static final String URL_SWITCH_SDK_PARA = "sr";
	public static final String URL_LOG_PARA = "log";
	public static final String URL_LOG_TYPE = "uptype";
	public static final String URL_DEVICE_INFO_PARA = "deviceinfo";
	public static final String URL_ERROR_INFO_PARA = "errorinfo";
	public final static String URL_UPDATE_SERVICE_PARA = "result";
}
