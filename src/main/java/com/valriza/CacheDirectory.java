/*
 * Manages a named directory under Android/data/com.valriza/ on the storage path that StoragePaths
 * maps to "sdCard", with helpers to create, delete, write and read files inside it. The
 * constructor throws a RuntimeException if that storage is missing or not writable, or if the
 * directory cannot be made. The file operations lock on the directory object, so writes and reads
 * through one instance do not interleave. getCacheDirectory is a separate static helper that picks
 * the app's external or internal cache directory.
 */
package com.valriza;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;

public final class CacheDirectory {
	private File dir;

	public CacheDirectory(String name) {
		File sdCard = StoragePaths.getStoragePaths().get("sdCard");
		if(sdCard.exists() && sdCard.canWrite()) {
		    File file = new File(sdCard, "Android/data/com.valriza/");
		    dir = new File(file, name);
		    // An existing directory is accepted as is; otherwise mkdirs must succeed, or
		    // construction fails.
		    if(!dir.exists() && !dir.mkdirs())
		        throw new RuntimeException(dir + " mkdirs error");
		} else {
		    throw new RuntimeException(sdCard + " mkdirs error");
		}
	}

	public final synchronized File getDir() {
		return dir;
	}

	public static File getCacheDirectory(Context c) {
		String state = Environment.getExternalStorageState();
		// Both tests read the same state, so the external cache is returned only when it is
		// MEDIA_MOUNTED; every other state falls back to the internal cache directory.
		if((Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
			return c.getExternalCacheDir();
		else
			return c.getCacheDir();
	}

	public final synchronized File getFile(String name) {
		if(name == null)
			return null;
		if(dir == null) {
			LogTag.error(dir + " is null");
			return null;
		}
		// Returns null when dir is no longer a directory, for example after it was deleted, so
		// callers must check the result.
		if(dir.isDirectory())
			return new File(dir, name);
		return null;
	}

	public final File createFile(String name) {
		File f;
		// An existing file is left untouched. An IOException during creation is swallowed, and the
		// File is still returned even though it may not exist.
		synchronized(dir) {
		    f = getFile(name);
			if(f != null && !f.exists())
				try {
				    if(!f.createNewFile())
				        LogTag.error("Create New File " + f + " failed");
				} catch(IOException ignored) { }
		}
		return f;
	}

	public final void deleteFile(File f) {
		synchronized(dir) {
			if(f.exists()) {
				if(f.isFile()) {
					if(!f.delete())
						LogTag.error("Delete File " + f + " failed");
				} else
				if(f.isDirectory()) {
					File files[] = f.listFiles();
					// Children are deleted first because File.delete does not remove a directory
					// that still has contents.
					for(int i = 0; i < files.length; i++)
						deleteFile(files[i]);
					f.delete();
				}
			}
		}
	}

	public final void writeData(String data, String fileName) {
	    synchronized(dir) {
			// The false flag truncates any existing content. createFile runs first so the target
			// exists before the writer opens it.
			try (FileWriter writer = new FileWriter(createFile(fileName), false)) {
				writer.write(data);
				writer.flush();
			} catch(IOException e) {
        	    LogTag.error("write data error: " + e);
			}
		}
	}

	public final String readData(File f) {
		synchronized(dir) {
			try (FileInputStream stream = new FileInputStream(f)) {
				// The whole file is read in one call into a buffer sized by available(), and the
				// bytes are decoded with the platform default charset.
				byte buffer[] = new byte[stream.available()];
				stream.read(buffer);
				stream.close();
				return new String(buffer);
			} catch(FileNotFoundException e) {
		        LogTag.error("read data error: " + e);
			} catch(IOException e) {
        	    LogTag.error("read data error: " + e);
			}
			// Reached only after a logged failure, so null means the read did not succeed.
			return null;
		}
	}
}
