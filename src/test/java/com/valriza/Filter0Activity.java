/*
 * An Activity whose assets and resources can be replaced by those of another apk at run time.
 * switchAssets builds a new AssetManager from the given apk path. Once it is set, the getAssets
 * and getResources overrides answer from it; before any switch they fall back to the normal ones.
 */
package com.valriza;

import android.app.Activity;
import android.content.res.AssetManager;
import android.content.res.Resources;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

/**
 * A game Activity whose package, once switched, holds only the asset filter "0"
 * (target/filter0.apk): no plugins.xml, no ItemMapper.xml; or the test package it names.
 */
public class Filter0Activity extends Activity {

	private AssetManager filter0;

	void switchAssets() throws Exception {
		switchAssets("target/filter0.apk");
	}

	void switchAssets(String apkPath) throws Exception {
		// ApkAssets and AssetManager.Builder are not public API and are reached by reflection; a
		// missing apk or a changed platform makes switchAssets throw.
		Class<?> apkAssets = Class.forName("android.content.res.ApkAssets");
		Object apk = apkAssets.getMethod("loadFromPath", String.class).invoke(null, apkPath);
		Class<?> builderClass = Class.forName("android.content.res.AssetManager$Builder");
		Constructor<?> constructor = builderClass.getDeclaredConstructor();
		constructor.setAccessible(true);
		Object builder = constructor.newInstance();
		Method add = builderClass.getDeclaredMethod("addApkAssets", apkAssets);
		add.setAccessible(true);
		add.invoke(builder, apk);
		Method build = builderClass.getDeclaredMethod("build");
		build.setAccessible(true);
		filter0 = (AssetManager) build.invoke(builder);
	}

	@Override
	public AssetManager getAssets() {
		return filter0 != null ? filter0 : super.getAssets();
	}

	@Override
	public Resources getResources() {
		Resources resources = super.getResources();
		// A new Resources is built for each call, keeping the original display metrics and
		// configuration but reading from the switched assets.
		return filter0 != null ? new Resources(filter0, resources.getDisplayMetrics(), resources.getConfiguration()) : resources;
	}
}
