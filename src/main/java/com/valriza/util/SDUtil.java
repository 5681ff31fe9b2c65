package com.valriza.util;

import android.content.Context;
import android.os.Environment;

import java.util.ArrayList;
import java.util.List;

/**
 * Paths of the mounted, writable external storage; empty when there is none.
 */
public class SDUtil {

	public static List<String> getSDCardPath(Context context) {
		List<String> paths = new ArrayList<String>();
		if (ExternalStorage.isAvailable() && ExternalStorage.isWritable()) {
			paths.add(Environment.getExternalStorageDirectory().getAbsolutePath());
		}
		return paths;
	}
}
