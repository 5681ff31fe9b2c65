/*
 * Derives a device-bound UUID from the Android ID, device id, subscriber id and SIM serial, and
 * keeps it with a creation time in uid_info.xml. On the first run both values are written. Later,
 * if the stored uid differs from the freshly derived one, the new uid is stored and the stored
 * time is written back.
 */
package com.valriza;

import android.content.Context;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.UUID;

final class UidManager {

	private static String randomSeed = String.valueOf((int) Math.random() * 90000);
	
	static void initUid(Context context) {
	    DualSimTelephony dualSimTelephony = new DualSimTelephony(context);
        String deviceId = dualSimTelephony.getDeviceId();
        String simSerialNumber = dualSimTelephony.getSimSerialNumber();
        String subscriberId = dualSimTelephony.getSubscriberId();
        String androidId = (new UniqueIdProvider(context)).getAndroidId();
        // Each identifier is normalised to a non-null string so its hashCode can be taken below.
        if(TextUtils.isEmpty(deviceId))
            deviceId = "";
        if(TextUtils.isEmpty(subscriberId))
            subscriberId = "";
        if(TextUtils.isEmpty(simSerialNumber))
            simSerialNumber = "";
        if(TextUtils.isEmpty(androidId))
            androidId = "";
        // The high 64 bits are the Android ID hash. The low 64 bits OR three hashes: the device id
        // hash shifted left 32, the subscriber hash shifted left 16, and the SIM hash. With each
        // hash equal to 1 this gives 0x0000000100010001.
        UUID uuid = new UUID(androidId.hashCode(), (long)deviceId.hashCode() << 32 | (subscriberId.hashCode() & 0xFFFFFFFFL) << 16 | (simSerialNumber.hashCode() & 0xFFFFFFFFL));
        UidInfoXml uidInfoXml = new UidInfoXml(context, "uid_info.xml");
        String uid = uidInfoXml.getUid();
        String uidTime = uidInfoXml.getUidTime();
        // The first-run branch needs both uid and time to be absent; it stamps the uid with the
        // current time.
        if(TextUtils.isEmpty(uid) && TextUtils.isEmpty(uidTime)) {
            long currentTime = System.currentTimeMillis();
            HashMap hashMap = new HashMap();
		    hashMap.put("uid", uuid.toString());
		    hashMap.put("uid_time", String.valueOf(currentTime));
		    uidInfoXml.writeData(hashMap);
        } else
        if(uidTime != null) {
            long uidTimeMillis = Long.parseLong(uidTime);
            // Only a changed uid causes a rewrite, and the time written back is the parsed stored
            // value, so the original creation time is kept.
            if(!uid.equals(uuid.toString())) {
                uidInfoXml.setElementText(uuid.toString(), "uid");
                uidInfoXml.setElementText(String.valueOf(uidTimeMillis), "uid_time");
            }
        }
	}
}
