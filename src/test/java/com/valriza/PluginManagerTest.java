/*
 * Tests how the plugin manager reads plugins.xml from the activity's assets, creates plugins and
 * routes actions by sdk type. start initializes the API instance with the given activity and
 * returns its manager. Default assets give entries 1 and 201 and an SmsPayPlugin for 1. Filter-0
 * assets hold no plugins.xml and leave no entries. The plugins.xml in target/plain.apk is read but
 * reported as broken.
 */
package com.valriza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.valriza.example.Device;
import com.valriza.framework.CocosPlugin;
import com.valriza.framework.CocosPluginEntry;
import com.valriza.framework.CocosPluginManager;
import com.valriza.stubs.SmsPayPlugin;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PluginManagerTest {

	private CocosPluginManager start(Filter0Activity activity) {
		ValriZaApi api = ValriZaApi.getInstance();
		api.initialize(activity);
		return api.getPluginManager();
	}

	@Test
	public void pluginsXmlGivesTheEntriesAndTheOnloadPluginFromTheClassPath() {
		CocosPluginManager manager = start(Robolectric.buildActivity(Filter0Activity.class).setup().get());
		assertTrue(manager.isLoaded());
		assertEquals(2, manager.getEntries().size());
		CocosPluginEntry mobile = manager.getEntry(1);
		assertTrue(mobile.isDefault);
		assertFalse(manager.getEntry(201).isDefault);
		// The entry keeps the operator codes as one comma-separated string.
		assertEquals("46000,46002,46007", mobile.mccmnc);
		assertTrue(mobile.plugin instanceof SmsPayPlugin);
		assertNull(manager.getEntry(201).plugin);
	}

	@Test
	public void actionsReachThePluginAndUnknownTypesAreRefused() throws Exception {
		CocosPluginManager manager = start(Robolectric.buildActivity(Filter0Activity.class).setup().get());
		CocosPlugin plugin = manager.getPlugin(1);
		assertFalse(plugin.isDone);
		// exec returns true when the plugin handled the action, and the init action marks the
		// plugin done.
		assertTrue(manager.exec(1, Config.ACTION_INIT_SDK, null, null));
		assertTrue(plugin.isDone);

		JSONObject item = new JSONObject().put("itemCode", "001").put("itemName", "100 Gold")
				.put("itemPrice", "200").put("itemNumber", "1");
		assertFalse(manager.exec(1, "unknown_action", null, null));
		// With the item JSON, the SMS plugin picks the address and body for item 001; the pay
		// dialog this leaves is dismissed so that it does not remain open.
		assertTrue(manager.exec(1, Config.ACTION_DO_PAYMENT, null, item));
		assertEquals("10658001", plugin.getSmsAddress());
		assertEquals("PAY001", plugin.getSmsBody());
		ValriZaApi.getInstance().getPaymentManager().dismssDialog();

		// an apk plugin that is not in the assets is never created; type 3 has no entry
		assertNull(manager.getPlugin(201));
		assertFalse(manager.exec(201, Config.ACTION_INIT_SDK, null, null));
		assertFalse(manager.exec(3, Config.ACTION_INIT_SDK, null, null));
	}

	@Test
	public void aMissingPluginsXmlLeavesNoEntries() throws Exception {
		Filter0Activity activity = Robolectric.buildActivity(Filter0Activity.class).setup().get();
		activity.switchAssets();
		CocosPluginManager manager = start(activity);
		assertFalse(manager.isLoaded());
		assertTrue(manager.getEntries().isEmpty());
		// With no entries, exec refuses even type 1, which has a plugin under the default assets.
		assertFalse(manager.exec(1, Config.ACTION_INIT_SDK, null, null));
	}

	@Test
	public void aPlainPluginsXmlIsReadAndItsBreakReported() throws Exception {
		Filter0Activity activity = Robolectric.buildActivity(Filter0Activity.class).setup().get();
		activity.switchAssets("target/plain.apk");
		CocosPluginManager manager = start(activity);
		assertEquals(2, manager.getEntries().size());
		assertTrue(manager.getPlugin(1) instanceof SmsPayPlugin);
		// its second entry is never closed
		Device.idle();
		assertEquals("ERROR: plugin.xml is missing. Add plugins.xml to assets folder.", ShadowToast.getTextOfLatestToast());
	}
}
