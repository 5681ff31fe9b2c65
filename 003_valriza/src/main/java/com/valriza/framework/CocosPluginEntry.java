/*
 * Describes one configured plugin and builds it on demand. loadPlugin copies the jar from the
 * paysdk assets into a dex file, loads pluginClass through a DexClassLoader parented on the
 * activity's class loader, and falls back to the app's own classes if that fails. A class
 * extending CocosPlugin is instantiated once and cached, then its initialize call is queued, so
 * the returned plugin may not be initialized yet.
 */
package com.valriza.framework;

import android.content.Context;

import com.valriza.LogTag;
import com.valriza.util.DexFileCopier;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.io.InputStream;

public class CocosPluginEntry {
	public String service;
	public String operator;
	public String pluginClass;
	public CocosPlugin plugin;
	public int type;
	public String jar;
	public String mccmnc;
	public boolean isDefault;
	public boolean onload ;
	/**
	 * Each default assigned first is overwritten by its argument, so a null argument leaves that
	 * field null.
	 */
	public CocosPluginEntry(String service, String operator,
			String pluginClass, String jar, String mccmnc, int type, boolean onload, boolean isDefault) {
		this.service = "";
		this.operator = "";
		this.pluginClass = "";
		this.plugin = null;
		this.type = 256;
		this.jar = "";
		this.mccmnc = "";
		this.isDefault = false;
		this.onload = false;
		this.service = service;
		this.operator = operator;
		this.pluginClass = pluginClass;
		this.jar = jar;
		this.mccmnc = mccmnc;
		this.type = type;
		this.onload = onload;
		this.isDefault = isDefault;
	}

	public String toString() {
		StringBuilder buf = new StringBuilder();
		buf.append("service: " + this.service);
		buf.append(", operator: " + this.operator);
		buf.append(", pluginClass: " + this.pluginClass);
		buf.append(", jar: " + this.jar);
		buf.append(", mccmnc: " + this.mccmnc);
		buf.append(", onload: " + this.onload);
		buf.append(", type: " + this.type);
		buf.append(", isDefault: " + this.isDefault);
		return buf.toString();
	}

	/**
	 * Returns the text after the last dot: com.x.Pay gives Pay, a name without a dot is returned
	 * as is, and a trailing dot gives an empty string.
	 */
	public String getClassName(String pluginClass) {
		int index = pluginClass.lastIndexOf(".");
		if (index < 0) {
			return pluginClass;
		}
		return pluginClass.substring(index + 1, pluginClass.length());
	}

	final CocosPlugin loadPlugin(final CocosInterface cocosInterface,
			boolean isThreadPool) {
		// Return immediately if we already instantiated the plugin and done
		// initialing.
		if (this.plugin != null && this.plugin.isDone) {
			return this.plugin;
		}

		Class<?> cls = null;
		try {
			File dir = cocosInterface.getActivity().getDir("outdex",
					Context.MODE_PRIVATE);
			InputStream dex = cocosInterface.getActivity().getResources()
					.getAssets().open("paysdk/" + this.jar);
			String dexPath = DexFileCopier.saveStreamToDex(
					cocosInterface.getActivity(), dex, this.jar)
					.getAbsolutePath();
			DexClassLoader dexClassLoader = new DexClassLoader(dexPath,
					dir.getAbsolutePath(), null, cocosInterface.getActivity()
							.getClassLoader());
			String activityName = this.pluginClass;
			if (activityName != null)
				cls = dexClassLoader.loadClass(activityName);
		} catch (Exception e) {
			// Any failure above, such as a missing asset, falls back to Class.forName so classes
			// built into the app still load.
			try {
				String activityName = this.pluginClass;
				if (activityName != null)
					cls = Class.forName(this.pluginClass);
			} catch (ClassNotFoundException t) {
				LogTag.error("getClassByName error: " + t);
			}
		}
		// Check if the cls extends from CocosPlugin abstract class
		boolean isCocosPlugin = (cls != null)
				&& CocosPlugin.class.isAssignableFrom(cls);

		// A missing class, or one not extending CocosPlugin, returns null.
		if(!isCocosPlugin){
			return null;
		}else{
		//get CocosPlugin instance from cls 
			if(this.plugin == null){
				try {
					// On failure plugin stays null and no initializer is queued.
					this.plugin = (CocosPlugin)cls.newInstance();
				} catch (IllegalAccessException e) {
					LogTag.error("error: " + e);
				} catch (InstantiationException e) {
					LogTag.error("error: " + e);
				}
			}
			// While isDone is false, each call queues another initialize run; isThreadPool chooses
			// the host pool over the UI thread.
			if(this.plugin != null && !this.plugin.isDone){
				if(isThreadPool){
					cocosInterface.getThreadPool().submit(new PoolInitializer(this, cocosInterface));
				}else{
					cocosInterface.getActivity().runOnUiThread(new UiInitializer(this, cocosInterface));
				}
			}
		}
		return this.plugin;
	}

	/**
	 * Runs initialize off the UI thread and logs any exception, so the pool task ends normally.
	 */
	static class PoolInitializer implements Runnable {
		final CocosPluginEntry entry;
		private final CocosInterface cocosInterface;

		PoolInitializer(CocosPluginEntry entry, CocosInterface cocosInterface) {
			this.entry = entry;
			this.cocosInterface = cocosInterface;
		}

		public void run() {
			try {
				this.entry.plugin.initialize(cocosInterface);
			} catch (Exception e) {
				LogTag.error("initialize plugin error: " + e);
			}
		}
	}

	static class UiInitializer implements Runnable {
		final CocosPluginEntry entry;
		private final CocosInterface cocosInterface;

		UiInitializer(CocosPluginEntry entry, CocosInterface cocosInterface) {
			this.entry = entry;
			this.cocosInterface = cocosInterface;
		}

		public void run() {
			try {
				this.entry.plugin.initialize(cocosInterface);
			} catch (Exception e) {
				LogTag.error("initialize plugin error: " + e);
			}

		}
	}
}
