/*
 * Checks the payment service end to end against a loopback BackendServer: each test gets a freshly
 * created service, called through the binder that its onBind returns, and an app description for
 * app 300001. Setup inserts a SIM before the service is created and before the province is read
 * from SimInfo; teardown destroys the service and then stops the server. Most tests register the
 * app first and then poll with Device.await, because the service talks to the backend
 * asynchronously.
 */
package com.valriza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.valriza.example.Device;
import com.valriza.stubs.BackendServer;
import com.valriza.util.PBAESUtils;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class ServiceTest {

	/**
	 * The key the test uses to decrypt uploaded logs; the service must encrypt with the same key
	 * for the decrypt assertions to pass.
	 */
	private static final String LOG_KEY = "<log-encryption-key>";

	private Application app;
	private BackendServer backend;
	private ServiceController<ValriZaService> controller;
	private IValriZaService service;
	private final IAppInfo appInfo = new IAppInfo();

	@Before
	public void bindService() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// The server binds a fixed port, so it is stopped in stop() and each test gets a new one.
		backend = new BackendServer();
		backend.start();
		Device.insertSim(app, "46000");
		controller = Robolectric.buildService(ValriZaService.class).create();
		// The binder is wrapped with Stub.asInterface, so the tests call the same AIDL interface
		// that clients use, without bindService.
		service = IValriZaService.Stub.asInterface(controller.get().onBind(new Intent(IValriZaService.class.getName())));
		appInfo.setAppId("300001");
		appInfo.setAppName("Example Game");
		appInfo.setAppVersion("1.0.0");
		appInfo.setAppChannel("1001");
		appInfo.setPackage(app.getPackageName());
		appInfo.setProvince(new SimInfo(app).getProvinceCode());
	}

	@After
	public void stop() {
		controller.destroy();
		backend.stop();
	}

	@Test
	public void registeringStoresTheAppAndTheSyncReplySetsItsSdkType() throws Exception {
		// Before registration the type is 256, which is also what the backend answers for an app
		// it has no type set for. Only the set value 201 shows that the sync reply was applied.
		assertEquals(256, service.getPaymentSdkType(appInfo));
		backend.setSdkType("300001", 201);
		service.registerCallback(null, appInfo);

		assertTrue(Device.await(() -> sdkType() == 201));
		BackendServer.Request sync = backend.getRequests("/syncSdkInfo").get(0);
		assertEquals(service.getUid(), sync.params.get("uid"));
		assertTrue(Device.await(() -> !backend.getRequests("/postPayType").isEmpty()));
		// The pay-type report carries the synced type 201 in its last field.
		assertEquals("1-0-201", backend.getRequests("/postPayType").get(0).params.get("result"));
	}

	@Test
	public void postLogUploadsTheLogEncrypted() throws Exception {
		service.registerCallback(null, appInfo);
		service.postLog(5, "{\"log\":1}");

		assertTrue(Device.await(() -> !backend.getRequests("/upload").isEmpty()));
		String uploaded = backend.getRequests("/upload").get(0).params.get("log");
		assertNotEquals("{\"log\":1}", uploaded);
		assertEquals("{\"log\":1}", PBAESUtils.decrypt(LOG_KEY, uploaded));
		// The uptype field is expected to be "0" for a log that is posted directly.
		assertEquals("0", backend.getRequests("/upload").get(0).params.get("uptype"));
	}

	@Test
	public void aLogThatCannotBeSentIsKeptAndPostedWhenTheNetworkReturns() throws Exception {
		service.registerCallback(null, appInfo);
		// With the server stopped, the upload fails and the log must be written as exactly one
		// file under log/.
		backend.stop();
		service.postLog(5, "{\"log\":2}");
		File logDir = new com.valriza.util.FileUtil(app, "log/").getFilePath();
		assertTrue(Device.await(() -> logDir.list().length == 1));
		// an empty file beside it is dropped, whichever of the two is posted first
		new File(logDir, "log-empty").createNewFile();

		// A stopped HttpServer cannot be started again, so a new server is bound to the same port.
		backend = new BackendServer();
		backend.start();
		// The connectivity broadcast is what triggers the retry. The directory must end up empty,
		// so both the kept log and the empty file are removed.
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		assertTrue(Device.await(() -> !backend.getRequests("/upload").isEmpty()));
		assertEquals("{\"log\":2}", PBAESUtils.decrypt(LOG_KEY, backend.getRequests("/upload").get(0).params.get("log")));
		assertTrue(Device.await(() -> logDir.list().length == 0));
	}

	@Test
	public void message105PostsTheEnterAndExitTimes() throws Exception {
		service.registerCallback(null, appInfo);
		// The dash-separated "1000-5000-4000" is split into entertime, exittime and interval, in
		// that order.
		service.sendMessage(ValriZaService.REQUEST_POST_EXIT, "1000-5000-4000", 0);
		assertTrue(Device.await(() -> !backend.getRequests("/exit").isEmpty()));
		BackendServer.Request exit = backend.getRequests("/exit").get(0);
		assertEquals("1000", exit.params.get("entertime"));
		assertEquals("5000", exit.params.get("exittime"));
		assertEquals("4000", exit.params.get("interval"));
	}

	@Test
	public void anotherClientUnregisteringLeavesTheServiceWorking() throws Exception {
		ICallback leaving = new PaymentCallback2(ValriZaApi.getInstance());
		service.registerCallback(leaving, appInfo);
		service.registerCallback(new PaymentCallback2(ValriZaApi.getInstance()), appInfo);
		// Only the first of the two callbacks is removed, so one registered client remains.
		service.unregisterCallback(leaving);
		service.postLog(5, "{\"log\":3}");
		assertTrue(Device.await(() -> !backend.getRequests("/upload").isEmpty()));
	}

	@Test
	public void commandMinusOneStopsTheServiceBeforeAnyAppRegisters() throws Exception {
		// The kill command arrives through startCommand, and no registerCallback precedes it.
		controller.withIntent(new Intent().putExtra(ValriZaService.COMMAND, ValriZaService.COMMAND_KILL_SERVICE)).startCommand(0, 1);
		assertTrue(Device.await(() -> shadowOf(controller.get()).isStoppedBySelf()));
	}

	/**
	 * Returns -1 on any exception, so the polling predicate stays false instead of throwing while
	 * the service is not ready.
	 */
	private int sdkType() {
		try {
			return service.getPaymentSdkType(appInfo);
		} catch (Exception e) {
			return -1;
		}
	}
}
