package com.valriza.util;

import com.valriza.LogTag;

/**
 * PBAESUtils without checked exceptions: encrypt gives "" for text it cannot encrypt, decrypt
 * gives null.
 */
public final class AesCipher {

	public static String encrypt(String key, String text) {
		try {
			return PBAESUtils.encrypt(key, text);
		} catch (Exception e) {
			LogTag.error("encrypt error: " + e);
			return "";
		}
	}

	public static String decrypt(String key, String text) {
		try {
			return PBAESUtils.decrypt(key, text);
		} catch (Exception e) {
			return null;
		}
	}
}
