/*
 * Derives a device UID from the IMEI, ICCID and IMSI read by TelephonyInfo and the Android ID from
 * IAndroidID, packing their string hashes into a UUID. getUid regenerates that value on each call
 * and compares it with the copy kept in uid_info.xml through UidXmlParser. With no stored copy it
 * writes the UID and the current time. With a different stored copy it overwrites both and
 * notifies the listener.
 */
package com.valriza;

import android.content.Context;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * 生成全局唯一标识
 */
class GUID
{
    
    /**
     * generateUID(生成全局唯一标识)
     * 
     * @return String
     */
    static String generateUID(Context context)
    {
        TelephonyInfo ti = new TelephonyInfo(context);
        String imei = ti.getImei();
        String iccId = ti.getIccId();
        String imsi = ti.getImsi();
        LogTag.debug("generateUID(): imei=%s, iccId=%s, imsi=%s", imei, iccId, imsi);
        String androidId = IAndroidID.newInstance(context).getAndroidID();
        
        // Null or empty identifiers become "" so the hashCode calls below cannot throw.
        imei = (TextUtils.isEmpty(imei)) ? "" : imei;
        imsi = (TextUtils.isEmpty(imsi)) ? "" : imsi;
        iccId = (TextUtils.isEmpty(iccId)) ? "" : iccId;
        androidId = (TextUtils.isEmpty(androidId)) ? "" : androidId;
        
        // The int hash is sign-extended, so a negative Android ID hash fills the upper 32 bits
        // with ones.
        long mostSigBits = androidId.hashCode(); // SSAID to be most significant bits
        // The IMEI hash fills bits 32 to 63, the IMSI hash is ORed into bits 16 to 47 and the
        // ICCID hash into bits 0 to 31, so the IMSI bits overlap both neighbours.
        long leastSigBits = ((long) imei.hashCode() << 32) | ((imsi.hashCode() & 0xFFFFFFFFL) << 16) | (iccId.hashCode() & 0xFFFFFFFFL);
        UUID uUid = new UUID(mostSigBits, leastSigBits);
        return uUid.toString();
    }
    
    /**
     * 获取UID
     */
    static void getUid(Context context)
    {
        getUid(context, null);
    }
    
    /**
     * 获取UID，如果UID更新了，将触发listener
     */
    static void getUid(Context context, UidChangedListener listener)
    {
        // generate the current uid
        String onSrvUid = generateUID(context);
        
        UidXmlParser parser = new UidXmlParser(context, "uid_info.xml");
        
        // 如果本地的uid为空，就将生成的uid保存下来
        String localUid = parser.getUid();
        // The first run stores the UID without calling the listener; the listener fires only when
        // a stored UID differs from the new one.
        if (TextUtils.isEmpty(localUid))
        {
            Map<String, String> map = new HashMap<String, String>();
            map.put("uid", onSrvUid);
            map.put("uid_time", String.valueOf(System.currentTimeMillis()));
            parser.createXml(map);
        }
        else
        {
            // 如果生成的uid和本地uid不一样，就更新本地
            if (!localUid.equals(onSrvUid))
            {
                parser.setUid(onSrvUid);
                parser.setUidTime(String.valueOf(System.currentTimeMillis()));
                if (listener != null)
                {
                    listener.onChanged(onSrvUid);
                }
            }
        }
    }
    
    public interface UidChangedListener
    {
        void onChanged(String uid);
    }
}
