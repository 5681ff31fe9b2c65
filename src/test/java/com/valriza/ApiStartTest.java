/*
 * Robolectric tests of ValriZaApi's start-up paths, run without the SDK's service bound. The
 * activity tests build a Filter0Activity, often with its assets switched to the filter-0 package
 * or to target/plain.apk. This lets the API start with no plugins. The tests check which calls
 * refuse the wrong kind of Context, that a library failing to load is logged, where a launcher
 * start is forwarded, and that exit confirms when no plugin takes it. The last test checks the
 * splash activity's hand-off.
 */
package com.valriza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.res.AssetManager;

import com.valriza.example.GameActivity;
import com.valriza.payment.ExitCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * ValriZaApi's checks and the filter "0" start, without the service.
 */
@RunWith(RobolectricTestRunner.class)
public class ApiStartTest {

	private final ValriZaApi api = ValriZaApi.getInstance();

	/**
	 * Passes when the call throws any RuntimeException. fail throws an AssertionError, which is
	 * not a RuntimeException, so a call that returns normally fails the test.
	 */
	private static void assertRefused(Runnable call) {
		try {
			call.run();
			fail("the call was not refused");
		} catch (RuntimeException expected) {
		}
	}

	@Test
	public void callsThatNeedAnActivityOrTheApplicationRefuseTheOther() {
		Filter0Activity activity = Robolectric.buildActivity(Filter0Activity.class).setup().get();
		// initialize and enter refuse the Application and loadLibrary refuses an Activity; the
		// last line passes only if loadLibrary accepts the Application without throwing.
		assertRefused(() -> api.initialize(RuntimeEnvironment.getApplication()));
		assertRefused(() -> api.enter(RuntimeEnvironment.getApplication()));
		assertRefused(() -> api.loadLibrary(activity));
		api.loadLibrary(RuntimeEnvironment.getApplication());
	}

	@Test
	public void aListedLibraryThatCannotLoadIsLoggedAndTheStartGoesOn() throws Exception {
		Filter0Activity plain = Robolectric.buildActivity(Filter0Activity.class).setup().get();
		plain.switchAssets("target/plain.apk");
		// The anonymous Application wraps the real one but answers getAssets from the plain
		// package, so loadLibrary looks at that package's assets.
		api.loadLibrary(new Application() {
			{
				attachBaseContext(RuntimeEnvironment.getApplication());
			}

			@Override
			public AssetManager getAssets() {
				return plain.getAssets();
			}
		});
		// Passes when some log under the tag mentions UnsatisfiedLinkError; loadLibrary returning
		// normally shows the start went on.
		assertTrue(ShadowLog.getLogsForTag("ValriZa").stream().anyMatch(log -> log.msg.contains("UnsatisfiedLinkError")));
	}

	@Test
	public void filterZeroSendsALauncherStartToTheBillingActivity() throws Exception {
		Filter0Activity other = Robolectric.buildActivity(Filter0Activity.class).setup().get();
		other.switchAssets();
		// Built without a launcher intent, the activity is neither finished nor forwarded by
		// enter.
		api.enter(other);
		assertFalse(other.isFinishing());
		assertNull(shadowOf(other).getNextStartedActivity());

		// The same kind of activity built from a MAIN/LAUNCHER intent is finished by enter and
		// forwarded to the activity class named below.
		Filter0Activity launched = Robolectric.buildActivity(Filter0Activity.class,
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
		launched.switchAssets();
		api.enter(launched);
		assertTrue(launched.isFinishing());
		assertEquals("cn.cmgame.billing.api.GameOpenActivity",
				shadowOf(launched).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void exitIsConfirmedWhenNoPluginHandlesIt() throws Exception {
		Filter0Activity activity = Robolectric.buildActivity(Filter0Activity.class).setup().get();
		activity.switchAssets();
		// With filter-0 assets there are no plugins, so exit confirms at once through the
		// callback.
		api.initialize(activity);
		// An array lets the anonymous callback set a flag that the test can read.
		final boolean[] confirmed = new boolean[1];
		api.exit(activity, new ExitCallback() {
			public void onConfirm() {
				confirmed[0] = true;
			}

			public void onCancel() {
			}
		});
		assertTrue(confirmed[0]);
		api.onDestroy();
	}

	@Test
	public void theSplashActivityHandsOverToTheLauncherActivity() {
		// By the time setup returns, the splash has already started the launcher activity and is
		// finishing.
		ValriZaSplashActivity splash = Robolectric.buildActivity(ValriZaSplashActivity.class).setup().get();
		assertEquals(GameActivity.class.getName(),
				shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
		assertTrue(splash.isFinishing());
	}
}
