/*
 * Holds the SDK's shared constants (intent actions, storage folders, XML and database file names,
 * operator ids, timing and size limits, payment keys) together with small static helpers.
 * versionCompare orders dotted version strings. checkMd5 compares a file's MD5 against a value
 * decrypted from theme_info.xml through ThemeXmlParser and PBAESUtils. The two JSON helpers wrap
 * JSONObject access so that errors are logged through LogTag instead of thrown. The helpers keep
 * no state, so they can be called in any order.
 */
package com.valriza;

import android.content.Context;
import android.text.TextUtils;

import com.valriza.util.FileDigest;
import com.valriza.util.PBAESUtils;

import java.io.File;
import java.util.StringTokenizer;

import org.json.JSONObject;

public class Config
{
    // Intent Action
    /* action */
    public static final String ACTION_DO_PAYMENT = "do_payment";
    public static final String ACTION_GET_ACTIVATE_MONTHLY = "get_activate_monthly";
    public static final String ACTION_EXIT_GAME = "exit_game";
    public static final String ACTION_ENTER_GAME = "enter_game";
    public static final String ACTION_INIT_SDK = "init_sdk";
    
    /* root folder */
    public final static String ROOT_FOLDER = "Android/data/com.valriza/";
    /* sub-folders under root */
    public final static String DATA_DIR = "data/";
    public final static String DB_DIR = "db/";
    public final static String LOG_DIR = "log/";
    public final static String LAYOUT_DIR = "layout/";
    
    /* xml files */
    public final static String PLUGINS = "plugins.xml";
    public final static String ITEM_MAPPER = "ItemMapper.xml";
    public final static String TINY_ITEM_MAPPER = "tiny_itemmapper.xml";
    public final static String CHANNEL_RESTRICT_CONFIG = "ch_restrict.xml";
    
    /* database files */
    public final static String DATABASE_NAME = "punchbox";
    
    /* debug logging (LogTag) */
    public final static boolean DEBUG_MODE = false;
    
    /* SDK version */
    public final static String SDK_VERSION = "1.5.1";
    
    public final static double PAYMENT_SUM = 30;
    
    // operator id
    public final static String OPERATOR_ONLINE = "000000";
    public final static String OPERATOR_DEBUG = "99999";
    
    /* constant for log module */
    public static final int MEMORY_LOG_FILE_MAX_SIZE = 1024 * 100;
    
    /**
     * Two minutes in milliseconds: 2 * 60 * 1000 = 120000.
     */
    public static final int APP_WAITING_INTERVAL = 2 * 60 * 1000;
    
    // 合作商ID
    final static String PARTNER = "YOUR_PARTNER_ID";
    // 卖家帐号
    final static String SELLER = "YOUR_SELLER_ID";
    // 私钥
    final static String KEY_PRIVATE = "YOUR_PRIVATE_KEY";
    // private key / public key
    final static String RSA_PRIVATE = "YOUR_RSA_PRIVATE_KEY";
    final static String RSA_PUBLIC = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQC3cq0kkvyCXQzadrDSkXgyHPsXhEXnznV+tG3C1kaKgFQIlN32DK2RDhZW1O95MWze+yckqp7TZdSHQoOsFnhSGJmjyAJx2FXj1eVlfAXhtxYBrNpj4g4uhc5zohmb2DF7Xua2OA/gyzEbR90c+68N/IbfAwfxNLO2HvRp4vdPZwIDAQAB";
    
    /**
     * Compares dotted versions part by part as integers. It returns 1, -1 or 0 when the first is
     * newer, older or equal, and -2 when either string is null or empty, so callers must treat -2
     * apart from -1. Example: "1.5.1" against "1.5" reads 1 vs 1, then 5 vs 5, then 1 vs a missing
     * part taken as 0, so it returns 1.
     */
    public static int versionCompare(String str1, String str2)
    {
        if ((TextUtils.isEmpty(str1) || (TextUtils.isEmpty(str2))))
        {
            return -2;
        }
        
        StringTokenizer st;
        int i = 0;
        
        // StringTokenizer skips empty tokens, so "1..2" splits into two parts, the same as "1.2".
        st = new StringTokenizer(str1, ".");
        
        String[] ret1 = new String[st.countTokens()];
        while (st.hasMoreTokens())
        {
            ret1[i++] = st.nextToken();
        }
        
        i = 0;
        st = new StringTokenizer(str2, ".");
        
        String[] ret2 = new String[st.countTokens()];
        while (st.hasMoreTokens())
        {
            ret2[i++] = st.nextToken();
        }
        
        // Loops over the longer array. Indexing past the end of the shorter one throws, is caught
        // below and leaves that part at 0, so "1.0" and "1" compare equal.
        int max = ret1.length >= ret2.length ? ret1.length : ret2.length;
        
        for (int j = 0; j < max; j++)
        {
            int a = 0;
            int b = 0;
            
            // A part that is not a whole number, such as "1b", also stays 0, so "2.1b" equals
            // "2.0".
            try
            {
                a = Integer.valueOf(ret1[j]);
            }
            catch (Exception e)
            {
            }
            
            try
            {
                b = Integer.valueOf(ret2[j]);
            }
            catch (Exception e)
            {
            }
            
            if (a > b)
            {
                return 1;
            }
            
            if (a < b)
            {
                return -1;
            }
        }
        
        return 0;
    }
    
    /**
     * 比较md5值是否相等
     */
    public static boolean checkMd5(Context context, File file)
    {
        String md5 = null;
        try
        {
            // A failure to read or hash the file leaves md5 null, which makes the method return
            // false.
            md5 = FileDigest.md5Hex(file);
        }
        catch (Exception e)
        {
        }
        
        ThemeXmlParser parser = new ThemeXmlParser(context, "theme_info.xml");
        String localMd5 = null;
        try
        {
            // The expected digest is stored encrypted in theme_info.xml; a failed decryption
            // leaves localMd5 null and the check fails.
            localMd5 = PBAESUtils.decrypt("YOUR_AES_KEY", parser.getMd5());
        }
        catch (Exception e)
        {
        }
        
        // String.equals is case-sensitive, so both digests must use the same hex case to match.
        return md5 != null && md5.equals(localMd5);
    }
    
    /*
     * 安全的向JSONObject添加数据
     */
    public static JSONObject putJsonDataSafed(JSONObject jsonObject, String key, Object value)
    {
        JSONObject result = null;
        try
        {
            // Adds only new keys. An existing key keeps its old value and the method returns null,
            // as it also does for a null value or when put throws (including for a null
            // jsonObject).
            if (!jsonObject.has(key))
            {
                if (value == null)
                {
                    return result;
                }
                
                // On success JSONObject.put returns the same object, so a non-null result means
                // the pair was added.
                result = jsonObject.put(key, value);
            }
        }
        catch (Exception e)
        {
            LogTag.error("putJsonDataSafed error: ", e);
        }
        
        return result;
    }
    
    /*
     * 安全的从JSONObject添取数据
     */
    public static String getJsonDataSafed(JSONObject jsonObject, String key)
    {
        String result = "";
        try
        {
            // A missing key, a null jsonObject or a failing getString all leave the empty string,
            // so callers cannot tell an absent key from an empty value.
            if (jsonObject.has(key))
            {
                result = jsonObject.getString(key);
            }
        }
        catch (Exception e)
        {
            LogTag.error("getJsonDataSafed error: ", e);
        }
        
        return result;
    }
}
