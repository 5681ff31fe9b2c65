/*
 * Tests ValriZaApi on the example game that GameFixture starts, with the service bound and its
 * first sync done. A RecordingPlugin placed in plugin entry 1 logs each action and lifecycle call
 * that reaches it. This shows how the monthly flag is cached and that pause, resume, activity
 * results and destroy are passed on. Other tests check the app's described values, and the uid and
 * time taken from the service. They also check how the payment sdk type follows operator codes and
 * emu pay, and that an uncaught game exception reaches the backend after a connectivity change.
 */
package com.valriza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.valriza.example.Device;
import com.valriza.framework.CocosArgs;
import com.valriza.framework.CocosPlugin;
import com.valriza.framework.CocosPluginEntry;
import com.valriza.stubs.BackendServer;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * ValriZaApi's calls on the example game, with the service bound and synced.
 */
@RunWith(RobolectricTestRunner.class)
public class ApiTest extends GameFixture {

	/** A plugin that records what reaches it and answers get_activate_monthly with active. */
	static class RecordingPlugin extends CocosPlugin {
		final List<String> calls = new ArrayList<String>();
		/**
		 * When true, execute answers get_activate_monthly with true; every other action gets
		 * false.
		 */
		boolean monthlyActive;

		@Override
		protected boolean execute(String action, CocosArgs args) {
			calls.add(action);
			return Config.ACTION_GET_ACTIVATE_MONTHLY.equals(action) && monthlyActive;
		}

		@Override
		public void onPause(boolean multitasking) {
			calls.add("onPause");
		}

		@Override
		public void onResume(boolean multitasking) {
			calls.add("onResume");
		}

		@Override
		public void onDestroy() {
			calls.add("onDestroy");
		}

		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent intent) {
			calls.add("onActivityResult " + requestCode);
		}
	}

	private RecordingPlugin installPlugin() {
		RecordingPlugin plugin = new RecordingPlugin();
		// Wired to the API and put into entry 1 in place of that entry's plugin, so actions routed
		// to type 1 reach it.
		plugin.ccInc = api;
		api.getPluginManager().getEntry(1).plugin = plugin;
		return plugin;
	}

	@Test
	public void enterShowsTheOperatorsSplashAndTheAppIsDescribed() {
		assertNotNull(api.splashDialog);
		assertEquals("1001", api.getChannelId(activity));
		IAppInfo info = api.getAppInfo(activity);
		assertEquals("300001", info.getAppId());
		assertEquals("1001", info.getAppChannel());
		assertEquals(app.getPackageName(), info.getPackage());
		assertTrue(api.getItemSwitch(activity));
	}

	@Test
	public void uidAndTimeComeFromTheBoundService() throws Exception {
		String uid = api.getUid();
		// The API's uid must equal what the parser reads from uid_info.xml.
		assertEquals(new UidXmlParser(app, "uid_info.xml").getUid(), uid);
		assertEquals(36, uid.length());
		assertTrue(Long.parseLong(api.getUidGenTime()) <= System.currentTimeMillis());
		// Allows up to a minute of difference between the network time and the device clock.
		assertTrue(Math.abs(api.getNetworkTS() - System.currentTimeMillis()) < 60000);
	}

	@Test
	public void sdkTypeFollowsTheServiceThePluginsAndEmuPay() {
		assertEquals(1, api.getPaymentSdkType());
		assertEquals("46000", api.getOperator());
		// Operator codes other than the SIM's give different default sdk types, each asked for by
		// code.
		assertEquals(201, api.getDefaultPaymentSdk("46003"));
		assertEquals(1, api.getDefaultPaymentSdk("46002"));
		assertEquals(256, api.getDefaultPaymentSdk("46001"));
		// Emu pay overrides both the sdk type and the operator; the finally turns it off, so a
		// failed assertion does not leave it on for later tests.
		api.setEmuPay(true);
		try {
			assertEquals(255, api.getPaymentSdkType());
			assertEquals("99999", api.getOperator());
		} finally {
			api.setEmuPay(false);
		}
	}

	@Test
	public void anActiveMonthlyItemIsRememberedUntilDropped() {
		RecordingPlugin plugin = installPlugin();
		// The plugin is asked only while no active answer is cached. The first two calls reach it.
		// The third returns the remembered true without asking. After dropActivateMonthly the
		// fourth asks again, for three recorded calls.
		assertFalse(api.isActivateMonthly(activity, "002"));
		plugin.monthlyActive = true;
		assertTrue(api.isActivateMonthly(activity, "002"));
		plugin.monthlyActive = false;
		assertTrue(api.isActivateMonthly(activity, "002"));
		api.dropActivateMonthly(activity, "002");
		assertFalse(api.isActivateMonthly(activity, "002"));
		assertEquals(3, plugin.calls.size());
	}

	@Test
	public void theLifecycleReachesThePlugins() {
		RecordingPlugin plugin = installPlugin();
		api.onPause();
		api.onResume();
		// Request code 7 is tied to this plugin, so the result below is routed back to it.
		api.startActivityForResult(plugin, new Intent(), 7);
		api.onActivityResult(7, 0, null);
		// Read before onDestroy so that the test can check afterwards that destroy cleared the
		// entry's plugin.
		CocosPluginEntry entry = api.getPluginManager().getEntry(1);
		api.onDestroy();
		assertEquals(List.of("onPause", "onResume", "onActivityResult 7", "onDestroy"), plugin.calls);
		assertEquals(null, entry.plugin);
	}

	@Test
	public void aCrashInTheGameReachesTheBackendWithItsException() throws Exception {
		// Captured before the SDK's crash handler is initialized, and called directly below so the
		// exception never escapes the test thread.
		Thread.UncaughtExceptionHandler gamesHandler = Thread.getDefaultUncaughtExceptionHandler();
		// a context whose crash doesn't end the test's process
		CocosCrashHandler.getInstance().init((Context) app);
		gamesHandler.uncaughtException(Thread.currentThread(),
				new IllegalStateException("game crashed"));

		// The connectivity broadcast is what the test uses to get the pending crash report sent;
		// it then waits for the backend to receive it.
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		assertTrue(Device.await(() -> !backend.getRequests("/uploadCrashInfo").isEmpty()));
		BackendServer.Request crash = backend.getRequests("/uploadCrashInfo").get(0);
		// The exception field begins with the exception's toString, and the app info is JSON
		// carrying the app id.
		assertTrue(crash.params.get("exception").startsWith("java.lang.IllegalStateException: game crashed"));
		assertTrue(crash.params.get("appinfo").contains("\"app_id\":\"300001\""));
	}
}
