package com.valriza.gui;

import android.content.Context;
import android.view.View;

import com.valriza.CacheDirectory;
import com.valriza.LogTag;
import com.valriza.util.DexFileCopier;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class PaymentLayoutEntry {
	public String layoutClass = "";
	public PaymentLayoutModel layout = null;
	public String jar = "";
	public PaymentLayoutEntry(String layoutClass, String jar)
	{
		this.layoutClass = layoutClass;
		this.jar = jar;
	}
	
	final View loadLayoutView(Context context)
	{
		try
		{
			File tempOptDir = context.getDir("outdex", Context.MODE_PRIVATE);
			InputStream pis = null;
			ZipFile zipFile = null;
			CacheDirectory updateCacheDirectory = new CacheDirectory("layout/" + context.getPackageName() + File.separator);
			File coFile = updateCacheDirectory.getFile("customtheme.co");
			if(coFile.exists())
			{
				try
				{
					zipFile = new ZipFile(coFile.getPath());
					ZipEntry zipEntry = zipFile.getEntry(jar);
					pis = zipFile.getInputStream(zipEntry);
				}
				catch(Exception ex)
				{
					pis = context.getResources().getAssets().open("paylayout/" + jar);
				}
			} else
			{
				pis = context.getResources().getAssets().open("paylayout/" + jar);
			}
			// 拷贝layout.jar到本地文件夹，做为外部dex
			File pluginFile = DexFileCopier.saveStreamToDex(context, pis, jar);
			if(zipFile != null)
				zipFile.close();
			Class layoutClass = null;
			if(pluginFile != null)
			{
				String TEMP_FILE_PATH = pluginFile.getAbsolutePath();
				String TEMP_OPTIMIZED_DEX_PATH = tempOptDir.getAbsolutePath();
				
				// 得到ClassLoader
				DexClassLoader classloader = new DexClassLoader(TEMP_FILE_PATH, TEMP_OPTIMIZED_DEX_PATH, null, context.getClassLoader());
				
				// 得到Class
				if(this.layoutClass != null)
				{
					layoutClass = classloader.loadClass(this.layoutClass);
				} else
				{
					layoutClass = null;
				}
			} else
			{
				if(this.layoutClass != null)
				{
					layoutClass = Class.forName(this.layoutClass);
				} else
				{
					layoutClass = null;
				}
			}
			View layoutView = null;
			if(layoutClass == null || !PaymentLayoutModel.class.isAssignableFrom(layoutClass))
			{
				layoutView = null;
			} else
			{
				if(layout == null)
				{
					layout = (PaymentLayoutModel) layoutClass.newInstance();
				}
				layoutView = layout.createView(context);
			}
			return layoutView;
		}
		catch(Exception e)
		{
			LogTag.error("create layout error: " + e);
		}
		return null;
		
	}

	public String getClassName(String name)
	{
		int lastPoint = name.lastIndexOf(".");
		return lastPoint < 0 ? name : name.substring(lastPoint + 1, name.length());
	}
	
}
