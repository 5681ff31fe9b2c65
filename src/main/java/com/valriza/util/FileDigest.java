package com.valriza.util;

import com.valriza.LogTag;

import java.io.File;
import java.io.FileInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class FileDigest {

	protected static MessageDigest digest = null;
	
	static {
		try {
			digest = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			LogTag.error("error: " + e);
		}
	}
	
	/**
	 * Returns the lowercase hex MD5 of the whole file, 32 characters long. Any exception, checked
	 * ones included, passes to the caller undeclared.
	 */
	public static String md5Hex(File file) {
		try (FileInputStream in = new FileInputStream(file)) {
			// each call has its own digest, so calls on other threads don't mix their data
			MessageDigest digest = MessageDigest.getInstance("MD5");
			byte[] buffer = new byte[1024];
			int len = 0;
			int offset = 0;
			while ((len = in.read(buffer)) > 0) {
				// offset stays 0, so each read fills the buffer from its start.
				digest.update(buffer, offset, len);
			}
			in.close();
			byte[] bytes = digest.digest();
			return toHex(bytes, bytes.length);
		} catch (Throwable t) {
			throw FileDigest.<RuntimeException>sneakyThrow(t);
		}
	}
	
	protected static char[] HEX_DIGITS = { 
			'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 
			'a', 'b', 'c', 'd', 'e', 'f' };
	
	private static String toHex(byte[] digest, int len) {
		StringBuffer buffer = new StringBuffer(2 * len);
		for (int i = 0, max = len; i < max; ++i) {
			byte b = digest[i];
			// Masking first keeps negative bytes in range. For example, byte -1 (0xFF) gives "ff".
			char highDigit = HEX_DIGITS[(b & 0xF0) >> 4];
			char lowDigit = HEX_DIGITS[b & 0xF];
			buffer.append(highDigit).append(lowDigit);
		}
		return buffer.toString();
	}

	// Rethrows any exception, checked or not, without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
