/*
 * Builds a registry of plugin entries from the plugins.xml asset and drives the plugin objects
 * through their lifecycle. loadPlugins reads the asset, decrypts it when it is encrypted, and
 * parses each plugin tag into an entry keyed by its type. startupPlugins then creates objects for
 * chosen entries, and exec sends actions to them, creating an object on first use. The entries map
 * is the shared state: lifecycle calls, postMessage and onNewIntent reach only entries whose
 * plugin object exists. init runs loading and then startup, either inline or through the
 * interface's postMessage, and the listener callbacks only log in test mode.
 */
package com.valriza.framework;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Xml;
import android.widget.Toast;

import com.valriza.LogTag;
import com.valriza.payment.PaymentSdkType;
import com.valriza.util.PBAESUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class CocosPluginManager implements CocosPlugin.PluginActionListener 
{
	// Plugin entries keyed by sdk type
	private final HashMap<Integer, CocosPluginEntry> entries = new HashMap<Integer, CocosPluginEntry>();
	/**
	 * Set true once the asset opens without an exception, even when parsing then fails and the
	 * missing-configuration toast is shown.
	 */
	private boolean loaded;
	
	// The application interface
	private final CocosInterface ccInc;

	public CocosPluginManager(CocosInterface ccInc ) 
	{
		this.ccInc = ccInc;
	}

	// Init
	public void init(final boolean background) 
	{
		if(ccInc != null)
		{
			if( ccInc.inTestMode() )
			{
				LogTag.debug("pluginmanager init start");
			}
		}
		
		long start = System.currentTimeMillis();
		if( background )
		{
			ccInc.postMessage(new Runnable() {
				@Override
				public void run() 
				{
					loadPlugins();
					startupPlugins(background);
				}
			}, background, 0);
		}
		else
		{
			loadPlugins();
			startupPlugins(background);
		}
		
		long cost = System.currentTimeMillis() - start;
		
		if(ccInc != null)
		{
			if( ccInc.inTestMode() )
			{
				LogTag.debug("pluginmanager init cost: %dms", cost);
			}
		}
	}	
	
	// load plugins from xml
	public void loadPlugins() 
	{
		// Clear plugin entries
		entries.clear();
		loaded = false;
		
		// Get plugins from xml file
		InputStream in = null;
		
		try 
		{
			in = ccInc.getActivity().getResources().getAssets().open("plugins.xml");
			if (!parseFromAsset(in)) 
			{
				pluginConfigurationMissing();
			}
			loaded = true;
		} 
		catch (Exception e) 
		{
			LogTag.error("load plugins error: ", e);
		}
		finally 
		{
			if( in != null )
			{
				try 
				{
					in.close();
				} 
				catch (IOException e) {}
			}
		}
	}

	public boolean isLoaded()
	{
		return loaded;
	}
	
	/**
	 * Reads the whole stream byte by byte and turns it into text with the platform default
	 * charset. A read error is logged and the bytes read so far are kept. If decryption throws or
	 * gives an empty string, the raw text is returned, so an unencrypted asset parses as it is.
	 */
	private String decryptionMapperFile(InputStream inputStream, String password) 
	{
		final StringBuilder result = new StringBuilder();
		final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		
		try
		{
			int mapKey = -1;
			while ((mapKey = inputStream.read()) != -1) 
			{
				buffer.write(mapKey);
			}
		}
		catch (IOException e) 
		{
			LogTag.error("decryptionMapperFile error: ", e);
		}
		
		result.append(buffer.toString());
		
		String xmlString = null;
		try 
		{
			xmlString = PBAESUtils.decrypt("111222", result.toString());
		} 
		catch (Exception e) 
		{
			xmlString = null;
		}
		
		// a plain asset is parsed from the text already read
		return TextUtils.isEmpty(xmlString) ? result.toString() : xmlString;
	}
	
	// Load the plugins from the plugins.xml file
	// 解析Assets目录下的plugins.xml文件
	private boolean parseFromAsset(InputStream assetsXMLIn) 
	{
		if( assetsXMLIn == null )
		{
			return false;
		}
		
		InputStream realInputStream = null;
		// The asset body is decrypted before parsing, or read as it is when it is plain. An empty
		// asset leaves realInputStream null, and the parser refuses it.
		String xmlBody = decryptionMapperFile(assetsXMLIn, "111222");
		
		if (!TextUtils.isEmpty(xmlBody)) 
		{
			final ByteArrayInputStream inputStream = new ByteArrayInputStream(xmlBody.getBytes());
			realInputStream = (InputStream) inputStream;
		}
		
		try
		{
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			// With namespaces on, getAttributeValue(null, name) matches unprefixed attributes. For
			// example, <plugin type="3" onload="true"> yields type 3, onload true and manager
			// false. Absent service, operator, class, jar or mccmnc attributes come back null.
			factory.setNamespaceAware(true);
			XmlPullParser xpp = factory.newPullParser();
			xpp.setInput(realInputStream, "UTF-8");

			int eventType = xpp.getEventType();
			String service = "";
			String operator = "";
			String pluginClass = "";
			String pluginConfig = "";
			String mccmnc = "";
			int type = PaymentSdkType.UNKNOWN;
			boolean onload = false;
			boolean manager = false;
			
			while (eventType != XmlPullParser.END_DOCUMENT) 
			{
				switch (eventType) 
				{
					case XmlPullParser.START_DOCUMENT:
						break;
					case XmlPullParser.START_TAG:
						String strNode = xpp.getName();
						if (strNode.equals("plugin")) 
						{
							service = xpp.getAttributeValue(null, "service");
							operator = xpp.getAttributeValue(null, "operator");
							pluginClass = xpp.getAttributeValue(null, "class");
							pluginConfig = xpp.getAttributeValue(null, "jar");
							mccmnc = xpp.getAttributeValue(null, "mccmnc");
							// A missing "type" falls back to UNKNOWN, so several untyped plugins share
							// one key. A non-numeric value throws NumberFormatException, which the
							// outer catch turns into a false result.
							type = xpp.getAttributeValue(null, "type")==null ? PaymentSdkType.UNKNOWN : Integer.valueOf(xpp.getAttributeValue(null, "type"));
							// Only the exact lowercase string "true" enables onload or default.
							// "TRUE", "1" or a missing attribute all give false.
							onload = "true".equals(xpp.getAttributeValue(null, "onload"));
							manager = "true".equals(xpp.getAttributeValue(null, "default"));
							addEntry(new CocosPluginEntry(service, operator, pluginClass, pluginConfig, mccmnc, type, onload, manager), mccmnc);
						}
						break;
					case XmlPullParser.END_TAG:
						break;
					case XmlPullParser.TEXT:
						break;
				}
				// Any parser error while advancing stops the parse with false. The entries already
				// added stay in the map.
				try 
				{
					eventType = xpp.next();
				} 
				catch (XmlPullParserException e) 
				{
					LogTag.error(e.toString());
					return false;
				} 
				catch (IOException e) 
				{
					LogTag.error(e.toString());
					return false;
				}
			}
		}
		catch (Exception e)
		{
			LogTag.error("parseFromAsset error: ", e);
			return false;
		}
		finally 
		{
			if( realInputStream != null )
			{
				try 
				{
					realInputStream.close();
				} 
				catch (IOException e) {}
			}
		}
		
		return true;
	}

	public HashMap<Integer, CocosPluginEntry> getEntries() 
	{
		return entries;
	}

	/**
	 * Drops the object references without calling onDestroy on them. Later lookups through
	 * getPlugin will build fresh objects.
	 */
	public void clearPluginObjects() 
	{
		for( CocosPluginEntry entry:entries.values() )
		{
			if (entry.plugin != null) 
			{
				entry.plugin = null;
			}
		}
	}

	/**
	 * Create plugins objects that have onload set.
	 */
	public void startupPlugins(boolean background) 
	{
		// Only onload entries with no object yet are created, so calling this again does not
		// rebuild objects that are already present.
		for( CocosPluginEntry entry:entries.values() )
		{
			if (entry.onload && entry.plugin == null) 
			{
				entry.createPlugin(ccInc, background);
			}
		}
	}
	
	/**
	 * Create plugins objects of specified sdk type.
	 */
	public void startupPlugins(boolean background, int sdkType) 
	{
		if(ccInc != null)
		{
			if( ccInc.inTestMode() )
			{
				LogTag.debug("startupPlugins(): isBackground="+background+", sdkType="+sdkType);
			}
		}
		
		// Unlike the onload variant, this ignores the onload flag and starts every entry of the
		// given type that has no object.
		for( CocosPluginEntry entry:entries.values() )
		{
			if (entry.type == sdkType && entry.plugin == null) 
			{
				entry.createPlugin(ccInc, background);
			}
		}
	}
	
	// 初始化sdk
	public void initPlugins() 
	{
		// Sends init_sdk with no callback context and no arguments to each onload entry whose
		// object exists and whose isDone flag is still false. Entries not yet created are skipped,
		// so startupPlugins should run first.
		for( CocosPluginEntry entry:entries.values() )
		{
			if (entry.onload && entry.plugin != null && !entry.plugin.isDone) 
			{
				this.exec(entry.type, "init_sdk", null, null);
			}
		}
	}
	
	/**
	 * Returns false when no entry has this type (the CLASS_NOT_FOUND_EXCEPTION result is sent),
	 * when execute returns false (INVALID_ACTION is sent), or when execute throws (no result is
	 * sent). After a true from execute, an OK result is sent and the value of ctx.isFinished() is
	 * returned.
	 */
	public boolean exec(int type, final String action, final Object callbackContext, final JSONObject rawArgs) 
	{
		final CocosCallbackCtx ctx = new CocosCallbackCtx(callbackContext);
		
		// 这里是调用相应plugin的方法
		boolean retValue = true;
		CocosPlugin plugin = this.getPlugin(type);
		if (plugin == null) 
		{
			CocosPluginResult cr = new CocosPluginResult(CocosPluginResult.Status.CLASS_NOT_FOUND_EXCEPTION);
			retValue = false;
			ctx.sendPluginResult(cr);
			LogTag.warn("Call to unknown plugin: " + type + ". " + cr.getMessage());
		} 
		else 
		{
			// The manager registers itself as listener on every call, so onActionSuccess and
			// onActionFail receive the plugin's reports.
			plugin.setPluginActionListener(this);
			try 
			{
				retValue = plugin.execute(action, rawArgs);
				if (!retValue) 
				{
					CocosPluginResult cr = new CocosPluginResult(CocosPluginResult.Status.INVALID_ACTION);
					ctx.sendPluginResult(cr);
				} 
				else 
				{
					CocosPluginResult cr = new CocosPluginResult(CocosPluginResult.Status.OK);
					ctx.sendPluginResult(cr);
					retValue = ctx.isFinished();
				}
			} 
			catch (Exception e) 
			{
				LogTag.error("exec plugin error", e);
				retValue = false;
			}
		}
		
		return retValue;
	}
	
	// ====================================================================================================
	public CocosPlugin getPlugin(int type) 
	{
		// At most one entry can match, because addEntry keys the map by type. The loop is used
		// instead of a map lookup. A missing object is created in foreground mode, with background
		// false.
		for( CocosPluginEntry entry:entries.values() )
		{
			if (entry.type == type) 
			{
				CocosPlugin plugin = entry.plugin;
				if(ccInc != null) 
				{
					if( ccInc.inTestMode() )
					{
						LogTag.verbose("getPlugin("+entry.service+"): "+(null==plugin ? "create plugin" : plugin));
					}
				}
				if (plugin == null) 
				{
					plugin = entry.createPlugin(ccInc, false);
				}
				return plugin;
			}
		}
		
		return null;
	}

	/**
	 * entries is final and set at construction, so this is in effect a plain map lookup. It
	 * returns null when no entry has the type.
	 */
	public CocosPluginEntry getEntry(int type) 
	{
		CocosPluginEntry entry = null;
		if( entries != null ) 
		{
			entry = entries.get(type);
		}
		return entry;
	}

	public void addEntry(CocosPluginEntry entry, String mccmnc) 
	{
		if(ccInc != null) 
		{
			if( ccInc.inTestMode() )
			{
				LogTag.verbose("PluginEntry: "+entry);
			}
		}
		
		// An entry whose type is already present replaces the earlier one, so only the last plugin
		// tag per type survives.
		entries.put(entry.type, entry);
	}

	public void onPause(boolean background) 
	{
		for( CocosPluginEntry entry:entries.values() )
		{
			if (entry.plugin != null) 
			{
				entry.plugin.onPause(background);
			}
		}
	}
	
	public void onResume(boolean background) 
	{
		for( CocosPluginEntry entry:entries.values() )
		{
			if (entry.plugin != null) 
			{
				entry.plugin.onResume(background);
			}
		}
	}

	/**
	 * Clearing each reference after onDestroy keeps later lifecycle and message calls from
	 * reaching destroyed objects.
	 */
	public void onDestroy() 
	{
		for( CocosPluginEntry entry:entries.values() )
		{
			if (entry.plugin != null) 
			{
				entry.plugin.onDestroy();
				entry.plugin = null;
			}
		}
	}

	// ============================================================
	public Object postMessage(String id, Object data) 
	{
		if(ccInc != null) 
		{
			if( ccInc.inTestMode() )
			{
				LogTag.verbose("postMessage(): id="+id+", data="+data);
			}
		}
		// Send message to plugins
		for( CocosPluginEntry entry:entries.values() )
		{
			if (entry.plugin != null) 
			{
				Object obj = entry.plugin.onMessage(id, data);
				if (obj != null) 
				{
					return obj;
				}
			}
		}

		// Send message to interface
		return ccInc.onMessage(id, data);
	}

	public void onNewIntent(Intent intent) 
	{
		for( CocosPluginEntry entry:entries.values() )
		{
			if (entry.plugin != null) 
			{
				entry.plugin.onNewIntent(intent);
			}
		}
	}

	private void pluginConfigurationMissing() 
	{
		// Loading can run off the UI thread when posted in the background, and Android toasts must
		// be shown on the UI thread.
		ccInc.getActivity().runOnUiThread(new Runnable() 
		{
			public void run() 
			{
				Toast toast = Toast.makeText(ccInc.getActivity(), "ERROR: plugin.xml is missing. Add plugins.xml to assets folder.", Toast.LENGTH_LONG);
				toast.show();
			}
		});
	}

	// =========================================================================
	// PluginActionListener
	@Override
	public void onActionSuccess(int sdkType, String resultData) 
	{
		if( ccInc.inTestMode() )
		{
			LogTag.debug("onActionSuccess(): sdkType="+sdkType+", action="+resultData);
		}
	}

	@Override
	public void onActionFail(int sdkType, String failReason) 
	{
		if( ccInc.inTestMode() )
		{
			LogTag.debug("onActionFail(): sdkType="+sdkType+", action="+failReason);
		}
	}
}
