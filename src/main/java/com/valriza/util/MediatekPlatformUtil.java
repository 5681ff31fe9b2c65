package com.valriza.util;

import android.os.SystemProperties;
import android.text.TextUtils;

/**
 * Tells a MediaTek device by the platform property that its builds set.
 */
public class MediatekPlatformUtil {

	public static boolean isMediatekPlatform() {
		return !TextUtils.isEmpty(SystemProperties.get("ro.mediatek.platform"));
	}
}
