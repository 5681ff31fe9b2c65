package com.valriza;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.telephony.ServiceState;
import android.telephony.SmsManager;

import com.valriza.example.Device;
import com.valriza.example.GameActivity;
import com.valriza.stubs.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;

/**
 * The example game started on a device with a SIM in service, the SDK's service bound and the
 * backend stand-in giving the app sdk type 1; tests begin once the service has synced.
 */
public abstract class GameFixture {

	protected Application app;
	protected BackendServer backend;
	protected ServiceController<ValriZaService> service;
	protected ActivityController<GameActivity> game;
	protected Activity activity;
	protected ValriZaApi api;

	@Before
	public void startGame() throws Exception {
		app = RuntimeEnvironment.getApplication();
		backend = new BackendServer();
		backend.setSdkType("300001", 1);
		serve(backend);
		backend.start();
		Device.insertSim(app, "46000");
		service = Device.installService(app);
		Device.serviceState(app, ServiceState.STATE_IN_SERVICE);
		game = Robolectric.buildActivity(GameActivity.class,
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
		activity = game.get();
		Device.foreground(activity);
		api = ValriZaApi.getInstance();
		assertTrue(Device.await(() -> !backend.getRequests("/syncSdkInfo").isEmpty() && api.getPaymentSdkType() == 1));
	}

	/** What else the backend holds for the game before it starts. */
	protected void serve(BackendServer backend) throws Exception {
	}

	/** Pays for the item and presses OK in the SDK's pay dialog; returns the last SMS sent. */
	protected ShadowSmsManager.TextSmsParams payAndPressOk(String itemCode) throws Exception {
		api.doPayment(activity, itemCode, null);
		Device.await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
		ShadowDialog.getLatestDialog().findViewById(3).performClick();
		return shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
	}

	@After
	public void stopGame() {
		game.pause().stop().destroy();
		service.destroy();
		backend.stop();
	}
}
