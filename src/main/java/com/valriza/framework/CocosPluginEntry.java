package com.valriza.framework;

import android.annotation.TargetApi;
import android.content.Context;

import com.valriza.LogTag;
import com.valriza.payment.PaymentSdkType;
import com.valriza.util.DexFileCopier;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.io.InputStream;

/**
 * This class represents a pay sdk plugin entry.
 */
public class CocosPluginEntry {
	/**
	 * The service name for this plugin.
	 */
	public String service = "";

	/**
	 * The support operator.
	 */
	public String operator = "";

	/**
	 * The plugin instance.
	 */
	public CocosPlugin plugin;

	/**
	 * The plugin class name.
	 */
	public String pluginClass = "";

	/**
	 * The plugin sdk type.
	 */
	public int type = PaymentSdkType.UNKNOWN;

	/**
	 * The plugin jar file name.
	 */
	public String jar = "";

	/**
	 * The plugin mcc-mnc array
	 */
	public String mccmnc = "";

	/**
	 * Flag, If this plugin loaded at launch.
	 */
	public boolean onload;
	
	/**
     * Flag, If this plugin is default.
     */
    public boolean isDefault;
    
    /**
     * Constructor takes onload parameter.
     *
     * @param service The plugin service name
     * @param pluginClass The plugin class name used to instantiate plugin object.
     * @param isDefault set this plugin to default
     * @param onload The plugin onload setting.
     */
    public CocosPluginEntry(String service, String operator, String pluginClass, String jar,
    		String mccmnc, int type, boolean onload, boolean isDefault) {
        this.service = service;
        this.operator = operator;
        this.pluginClass = pluginClass;
        this.jar = jar;
        this.mccmnc = mccmnc;
        this.type = type;
        this.onload = onload;
        this.isDefault = isDefault;
    }

	/**
	 * String representation of this plugin.
	 * 
	 * @return The plugin entry string.
	 */
	public String toString() {
		StringBuilder content = new StringBuilder();
		content.append("service[" + service).append(
				"] operator[" + operator);
		content.append("] class[" + pluginClass);
		content.append("] jar[" + jar);
		content.append("] mccmnc[" + mccmnc);
		content.append("] onload[" + onload);
		content.append("] type[" + type);
		content.append("] default[" + isDefault).append("]");
		return content.toString();
	}

	/**
	 * Creates a plugin from this entry's plugin class name. Plugin's
	 * intialization method is called.
	 * 
	 * @param willPay
	 *            unused
	 * 
	 * @return CocosPlugin instance
	 */
	@SuppressWarnings("rawtypes")
	CocosPlugin createPlugin(CocosInterface ci, boolean willPay) {
		// The first plugin created is cached, and later calls return it without reloading or
		// reinitializing.
		if (plugin != null) {
			return plugin;
		}
		
		// 加载apk文件
		File dexOutputDir = ci.getActivity().getDir("outdex", Context.MODE_PRIVATE);
		// An optimized dex left from an earlier run is deleted so DexClassLoader rebuilds it from
		// the fresh copy. For "pay.jar" that is outdex/pay.dex. If the delete fails, no plugin is
		// created.
		if (!dexOutputDir.exists()) {
			dexOutputDir.mkdirs();
		} else {
			// Delete stale dex file in apk private cache
			final File jarfile = new File(this.jar);
			File dexfile = null;
			if (this.jar.endsWith(".jar")) {
				String name = jarfile.getName().replace(".jar", ".dex");
				dexfile = new File(dexOutputDir, name);
			} else if (this.jar.endsWith(".apk")) {
				String name = jarfile.getName().replace(".apk", ".dex");
				dexfile = new File(dexOutputDir, name);
			}
			if (dexfile != null && dexfile.exists() && !dexfile.delete()) {
				LogTag.warn("Delete " + dexfile + " failed.");
				return null;
			}
		}


		Class clazz = null;
		if (this.jar.endsWith(".jar")) {
			try {
				InputStream in = ci.getActivity().getResources().getAssets().open(
						"paysdk/" + this.jar);
				// The asset is copied to a file first because DexClassLoader loads from a file
				// path.
				final File jarfile = DexFileCopier.saveStreamToDex(ci.getActivity(), in, this.jar);
				clazz = getClassByName(ci.getActivity(), jarfile.getAbsolutePath(),
						dexOutputDir.getAbsolutePath(), pluginClass);
			} catch (Exception e) {			
				// Only .jar entries fall back to a class already on the app's class path, for when
				// the asset is missing or fails to load.
				try {
					clazz = getClassByName(ci.getActivity(), pluginClass);
				} catch(Exception e2) {
					LogTag.error("getClassByName error: " + e2);
				}
			}
		} else if (this.jar.endsWith(".apk")) {
			try {
				InputStream in = ci.getActivity().getResources().getAssets().open(
						"paysdk/" + this.jar);
				final File jarfile = DexFileCopier.saveStreamToDex(ci.getActivity(), in, this.jar);
				clazz = getClassByName(ci.getActivity(), jarfile.getAbsolutePath(),
						dexOutputDir.getAbsolutePath(), pluginClass);
			} catch (Exception e) {			
				LogTag.error("getClassByName error: " + e);
			}
		}

		// A missing class, or one not extending CocosPlugin, yields null. So does a jar name
		// ending in neither .jar nor .apk.
		if (isCocosPlugin(clazz)) {
			if (plugin == null) {
				try {
					plugin = (CocosPlugin) clazz.newInstance();
				} catch (IllegalAccessException e1) {
					LogTag.error("newInstance error: " + e1);
				} catch (InstantiationException e1) {
					LogTag.error("newInstance error: " + e1);
				}
			}
			if (plugin != null) {
				// Initialization runs only on a new instance, since a cached one is returned at
				// the top.
				plugin.initialize(ci);
			}
		}

		return plugin;
	}

	/**
	 * @param className
	 * @return
	 */
	public String getClassName(String className) {
		// Example: "com.a.Pay" gives "Pay". A name without a dot is returned whole.
		int index = className.lastIndexOf(".");
		if (index < 0) {
			return className;
		} else {
			return className.substring(index + 1, className.length());
		}
	}

	@SuppressWarnings({ "rawtypes" })
	private Class getClassByName(Context ctx, String className)
			throws Exception {
		Class clazz = null;
		if (className != null) {
			clazz = Class.forName(className);
		}
		return clazz;
	}

	@SuppressWarnings({ "rawtypes" })
	@TargetApi(14)
	private Class getClassByName(Context ctx, String dexInternalStoragePath,
			String optimizedDexOutputPath, String className) throws Exception {
		LogTag.debug(
				"getClassByName(): dexInternalStoragePath=%s, optimizedDexOutputPath=%s, clazz=%s",
				dexInternalStoragePath, optimizedDexOutputPath, className);
		// The app's class loader is the parent, so CocosPlugin resolves to the host's class and
		// the isAssignableFrom check can pass.
		DexClassLoader myClassLoader = new DexClassLoader(
				dexInternalStoragePath, optimizedDexOutputPath, null,
				ctx.getClassLoader());

		LogTag.debug("DexClassLoader: " + myClassLoader);

		Class clazz = null;
		if (className != null) {
			clazz = myClassLoader.loadClass(className);
		}
		LogTag.debug("class: " + clazz);
		return clazz;
	}

	/**
	 * @param clazz
	 * @return
	 */
	@SuppressWarnings({ "rawtypes" })
	private boolean isCocosPlugin(Class clazz) {
		if (clazz != null) {
			return CocosPlugin.class.isAssignableFrom(clazz);
		} else {
			return false;
		}
	}
}
