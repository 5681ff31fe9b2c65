/*
 * Loads plugins.xml from the assets, decrypting it with AesCipher when that yields text, into a
 * table of plugin entries keyed by their integer type. It then instantiates the entries flagged
 * onload, routes exec calls to the plugin chosen by type, and forwards activity lifecycle events,
 * intents and messages to every loaded plugin. init clears the table, then runs loadPlugins and
 * startupPlugins in that order, either inline or on the host's thread pool. getPlugin loads an
 * entry's plugin lazily. exec reports failures both as a CocosPluginResult through the callback
 * context and, for a PaymentCallback, through payFailed.
 */
package com.valriza.framework;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Xml;
import android.widget.Toast;

import com.valriza.LogTag;
import com.valriza.payment.PaymentCallback;
import com.valriza.payment.PaymentResult;
import com.valriza.util.AesCipher;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class CocosPluginManager {
	final CocosInterface host;
	private boolean loaded;
	/**
	 * Keyed by entry type only, so when two plugin elements share a type, the one parsed last
	 * replaces the earlier one; mccmnc plays no part in the key.
	 */
	private final HashMap<Integer, CocosPluginEntry> entries = new HashMap<>();

	public CocosPluginManager(CocosInterface cocos) {
		this.host = cocos;
	}

	/**
	 * With async true this returns before any entry exists; loaded turns true after parsing but
	 * before startupPlugins has run.
	 */
	public void init(boolean async) {
		this.entries.clear();
		this.loaded = false;
		if (async) {
			this.host.getThreadPool().submit(new Runnable() {
				@Override
				public void run() {
					loadPlugins();
					startupPlugins();
				}
			});
		} else {
			loadPlugins();
			startupPlugins();
		}
	}

	public void loadPlugins() {
		InputStream pluginInputStream = null;
		try {
			pluginInputStream = this.host.getActivity().getResources().getAssets().open("plugins.xml");
		} catch (Exception e) {
			LogTag.error("load plugins error: " + e);
		}
		// If opening the asset threw, the stream is still null, which parsePluginXml treats as a
		// failed load, shown as a toast on the UI thread.
		boolean pluginDefLoadStatus = parsePluginXml(pluginInputStream);
		if (!pluginDefLoadStatus) {
			this.host.getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					String errorMessage = "ERROR: plugin.xml is missing. Add plugins.xml to assets folder.";
					Toast toast = Toast.makeText(host.getActivity(), errorMessage, 1);
					toast.show();
				}
			});
		}
		// Set even when parsing failed, so isLoaded reports that the attempt finished, not that
		// any entry exists.
		this.loaded = true;
	}

	public boolean isLoaded() {
		return this.loaded;
	}

	/**
	 * Reads the whole stream one byte at a time, closes it, and tries to decrypt the text. When
	 * decryption yields null or an empty string, the raw text is returned instead, so an
	 * unencrypted XML asset passes through unchanged. A read error is logged, and the bytes read
	 * before it are still used.
	 */
	private static String decryptStream(InputStream is) {
		ByteArrayOutputStream encryptBos = new ByteArrayOutputStream();
		try {
			int i;
			while ((i = is.read()) != -1) {
				encryptBos.write(i);
			}
		} catch (IOException e) {
			LogTag.error("decryption mapper file error: " + e);
		} finally {
			try {
				is.close();
			} catch (IOException e) {
			}
		}
		// This uses the platform default charset. A plain asset is parsed from the text already read.
		String encryptMapper = encryptBos.toString();
		String mapper = AesCipher.decrypt("DECRYPTION_KEY_PLACEHOLDER", encryptMapper.toString());
		return TextUtils.isEmpty(mapper) ? encryptMapper : mapper;
	}

	private boolean parsePluginXml(InputStream is) {
		if (is == null) {
			return false;
		}
		String mapper = decryptStream(is);
		InputStream mapperIs = is;
		if (!TextUtils.isEmpty(mapper)) {
			// From here the parser reads the bytes of the decrypted or raw text rather than the
			// original stream, which decryptStream has already read to its end and closed.
			mapperIs = new ByteArrayInputStream(mapper.getBytes());
		}
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
            XmlPullParser xpp = factory.newPullParser();
			xpp.setInput(mapperIs, Xml.Encoding.UTF_8.toString());
            String id = null;
            String service = null;
            String classPath = null;
            String jar = null;
            int eventType = xpp.getEventType();
            int type = 0;
            boolean onload = false;
            boolean dft = false;
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    default:
                        break;
                    case XmlPullParser.START_TAG:
                        String name = xpp.getName();
                        if (name.equals("plugin")) 
                        {
                        	// The service attribute becomes the entry id and operator becomes its
                        	// service field.
                        	id = xpp.getAttributeValue(null, "service");
                        	service = xpp.getAttributeValue(null, "operator");
                        	classPath = xpp.getAttributeValue(null, "class");
                            jar = xpp.getAttributeValue(null, "jar");
                            String mccmnc = xpp.getAttributeValue(null, "mccmnc");
                            // A missing type attribute gives 256. A non-numeric one throws
                            // NumberFormatException, which the outer catch turns into false, while
                            // entries added before it stay in the table.
                            type = xpp.getAttributeValue(null, "type") == null ? 256 : Integer.valueOf(xpp.getAttributeValue(null, "type")).intValue();
                            // Only the exact string "true" sets onload or default; any other
                            // value, or none, gives false.
                            onload = "true".equals(xpp.getAttributeValue(null, "onload"));
                            dft = "true".equals(xpp.getAttributeValue(null, "default"));
                            addEntry(new CocosPluginEntry(id, service, classPath, jar, mccmnc, type, onload, dft), mccmnc);
                        }
                        break;
                }
                // A parser error while advancing ends parsing with false, keeping the entries
                // already added.
                try {
                    eventType = xpp.next();
                } catch (XmlPullParserException e) {
                    LogTag.error("error: " + e);
                    return false;
                } catch (IOException e) {
                    LogTag.error("error: " + e);
                    return false;
                }
            }
		} catch (Exception e) {
			LogTag.error("parse plugins.xml error: " + e);
			return false;
		}

		return true;
	}

	public HashMap getEntries() {
		return this.entries;
	}

	/**
	 * Only drops the references; unlike onDestroy it calls no lifecycle method on the plugins.
	 */
	public void clearPluginObjects() {
		try {
			for (CocosPluginEntry entry : this.entries.values()) {
				if (entry.plugin != null) {
					entry.plugin = null;
				}
			}
		} catch (Exception e) {
			LogTag.error("error: " + e);
		}
	}

	/**
	 * Loads, in foreground mode, each entry marked onload that has no plugin yet; an exception
	 * from one entry ends the loop for the entries after it.
	 */
	public void startupPlugins() {
		try {
			for (CocosPluginEntry entry : this.entries.values()) {
				if ((entry.onload) && (entry.plugin == null)) {
					entry.loadPlugin(this.host, false);
				}
			}
		} catch (Exception e) {
			LogTag.error("error: " + e);
		}
	}

	/**
	 * Selects entries by type instead of the onload flag and passes the background flag through to
	 * loadPlugin.
	 */
	public void startupPlugins(boolean isBackground, int type) {
		LogTag.debug("startupPlugins(): isBackground=" + isBackground + ", sdkType=" + type);
		try {
			for (CocosPluginEntry entry : this.entries.values()) {
				if ((entry.type == type) && (entry.plugin == null)) {
					entry.loadPlugin(this.host, isBackground);
				}
			}
		} catch (Exception e) {
			LogTag.error("error: " + e);
		}
	}

	/**
	 * A missing plugin returns false after reporting CLASS_NOT_FOUND_EXCEPTION and NO_SDK_CLASS. A
	 * rejected action or an exception also returns false. Otherwise the result is whatever
	 * isFinished reports after OK has been sent.
	 */
	public boolean exec(int sdkType, String mccmnc, String action, Object callback, JSONObject options) {
		LogTag.verbose("exec(): type=" + sdkType + ", mccmnc=" + mccmnc + ", action=" + action);

		CocosCallbackCtx cocosCallbackCtx = new CocosCallbackCtx(callback);
		CocosPlugin plugin = getPlugin(sdkType, mccmnc);
		if (plugin == null) {
			CocosPluginResult result = new CocosPluginResult(CocosPluginResult.Status.CLASS_NOT_FOUND_EXCEPTION);
			cocosCallbackCtx.sendResult(result);
			LogTag.error("call to unknown plugin: " + sdkType + ". " + result.getMessage());
			if (callback instanceof PaymentCallback) {
				PaymentResult payResult = new PaymentResult(sdkType, 1, PaymentResult.Status.NO_SDK_CLASS);
				((PaymentCallback) callback).payFailed(payResult);
			}
				
			return false;
		}
		boolean retValue = true;
		try {
			// A missing payCode, or null options, leaves the SDK name unchanged; the exception is
			// swallowed so that execute still runs.
			try {
				String payCode = options.getString("payCode");
				plugin.setSdkName(payCode);
			}
			catch (Exception e) {
				
			}
			boolean status = plugin.execute(action, options, cocosCallbackCtx, callback);
			retValue = status;
			if (!retValue) {
				cocosCallbackCtx.sendResult(new CocosPluginResult(CocosPluginResult.Status.INVALID_ACTION));

				// callback failed
				if (callback instanceof PaymentCallback) {
					PaymentResult payResult = new PaymentResult(sdkType, 1, PaymentResult.Status.INVALID_ACTION);
					((PaymentCallback) callback).payFailed(payResult);
				}
			} else {
				cocosCallbackCtx.sendResult(new CocosPluginResult(CocosPluginResult.Status.OK));
				retValue = cocosCallbackCtx.isFinished();
			}
		} catch (JSONException e) {
			cocosCallbackCtx.sendResult(new CocosPluginResult(CocosPluginResult.Status.JSON_EXCEPTION));
			retValue = false;
			
			// callback failed
			if (callback instanceof PaymentCallback) {
				PaymentResult payResult = new PaymentResult(sdkType, 1, PaymentResult.Status.EXCEPTION);
				((PaymentCallback) callback).payFailed(payResult);
			}
			
		} catch (Exception e) {
			cocosCallbackCtx.sendResult(new CocosPluginResult(CocosPluginResult.Status.ERROR));
			retValue = false;
			
			// callback failed
			if (callback instanceof PaymentCallback) {
				PaymentResult payResult = new PaymentResult(sdkType, 1, PaymentResult.Status.EXCEPTION);
				((PaymentCallback) callback).payFailed(payResult);
			}
		}

		return retValue;
	}

	/**
	 * Since entries are keyed by type, at most one entry matches. sdkCode takes no part in the
	 * search. An exception, or no matching type, gives null.
	 */
	public CocosPlugin getPlugin(int type, String sdkCode) {
		try {
			for (CocosPluginEntry entry : this.entries.values()) {
				if (entry.type == type) {
					CocosPlugin plugin = entry.plugin;
					LogTag.verbose("getPlugin(" + entry.service + "): " + (plugin == null ? "create plugin" : plugin));
					// The stored plugin is reused only when it exists and isDone is set. For
					// example, a plugin with isDone false, or no plugin yet, leads to loadPlugin
					// being called again, and its result is returned.
					boolean pluginAvailability = (plugin != null) && ((plugin == null) || (plugin.isDone));
					if (pluginAvailability) {
						return plugin;
					}
					return entry.loadPlugin(this.host, false);
				}
			}
		} catch (Exception e) {
			LogTag.error("error: " + e);
		}
		return null;
	}

	public void addEntry(CocosPluginEntry entry, String sdkCode) {
		LogTag.verbose("addEntry(): " + entry);
		this.entries.put(Integer.valueOf(entry.type), entry);
	}

	/**
	 * Forwards to each loaded plugin; an exception from one skips the plugins after it.
	 */
	public void onPause(boolean multitasking) {
		LogTag.debug("onPause(): multitasking=" + multitasking);
		try {
			for (CocosPluginEntry entry : this.entries.values()) {
				if (entry.plugin != null) {
					entry.plugin.onPause(multitasking);
				}
			}
		} catch (Exception e) {
			LogTag.error("error: " + e);
		}
	}

	/**
	 * Mirrors onPause, with the same effect when one plugin throws.
	 */
	public void onResume(boolean multitasking) {
		LogTag.debug("onResume(): multitasking=" + multitasking);
		try {
			for (CocosPluginEntry entry : this.entries.values()) {
				if (entry.plugin != null) {
					entry.plugin.onResume(multitasking);
				}
			}
		} catch (Exception e) {
			LogTag.error("error: " + e);
		}
	}

	/**
	 * The reference is cleared after onDestroy so that a later getPlugin or startupPlugins creates
	 * a fresh instance.
	 */
	public void onDestroy() {
		LogTag.debug("onDestroy()");
		try {
			for (CocosPluginEntry entry : this.entries.values()) {
				if (entry.plugin != null) {
					entry.plugin.onDestroy();
					entry.plugin = null;
				}
			}
		} catch (Exception e) {
			LogTag.error("error: " + e);
		}
	}

	/**
	 * The host answers first, and a non-null answer is returned at once. Otherwise the message
	 * goes to each loaded plugin, their return values are not kept, and the method returns null.
	 */
	public Object postMessage(String id, Object data) {
		Object obj = this.host.onMessage(id, data);
		if (obj != null) {
			return obj;
		}
		try {
			for (CocosPluginEntry entry : this.entries.values()) {
				if (entry.plugin != null) {
					entry.plugin.onMessage(id, data);
					if (obj != null) {
						break;
					}
				}
			}
		} catch (Exception e) {
			LogTag.error("error: " + e);
		}
		return null;
	}

	/**
	 * Forwards the intent to each loaded plugin; an exception from one skips the plugins after it.
	 */
	public void onNewIntent(Intent intent) {
		LogTag.debug("onNewIntent(): intent=" + intent);
		try {
			for (CocosPluginEntry entry : this.entries.values()) {
				if (entry.plugin != null) {
					entry.plugin.onNewIntent(intent);
				}
			}
		} catch (Exception e) {
			LogTag.error("error: " + e);
		}
	}
}
