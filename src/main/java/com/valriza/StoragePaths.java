package com.valriza;

import android.os.Environment;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Storage roots by name; "sdCard" is the primary external storage.
 */
final class StoragePaths {

	static Map<String, File> getStoragePaths() {
		Map<String, File> paths = new HashMap<String, File>();
		paths.put("sdCard", Environment.getExternalStorageDirectory());
		return paths;
	}
}
