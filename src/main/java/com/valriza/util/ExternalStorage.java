/*
 * Reports whether primary external storage is mounted: readable when it is mounted either
 * read-write or read-only, and writable only when it is mounted read-write.
 */
package com.valriza.util;

import android.os.Environment;

/**
 * State of the primary external storage.
 */
public class ExternalStorage {

	public static boolean isAvailable() {
		String state = Environment.getExternalStorageState();
		return Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
	}

	public static boolean isWritable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
}
