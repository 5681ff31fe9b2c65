/*
 * Drives the SDK end to end under Robolectric: it starts the local BackendServer, prepares the
 * device, launches GameActivity, then calls ValriZaApi and prints each result. Payment and exit
 * outcomes reach the test through lastResult, which is read after Device.idle or Device.await has
 * run the looper. The backend is stopped in the finally block even if a step throws.
 */
package com.valriza.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.telephony.ServiceState;

import com.valriza.ValriZaApi;
import com.valriza.payment.ExitCallback;
import com.valriza.payment.PaymentCallback;
import com.valriza.payment.PaymentResult;
import com.valriza.stubs.BackendServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start: the example game on a Robolectric device, with the backend stand-in on loopback.
 * It calls ValriZaApi as a game does and prints what each call returned.
 */
@RunWith(RobolectricTestRunner.class)
public class RunExample {

	/**
	 * Written by the payment and exit callbacks and read by the test; volatile so a write made on
	 * another thread is visible here.
	 */
	private volatile String lastResult;

	@Test
	public void run() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		BackendServer backend = new BackendServer();
		backend.setSdkType("300001", 1);
		backend.start();
		try {
			Device.insertSim(app, "46000");
			// SIM, service and service state are all set up before the Activity is built, because
			// its onCreate already initializes the SDK.
			Device.installService(app);
			Device.serviceState(app, ServiceState.STATE_IN_SERVICE);
			Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
			Activity game = Robolectric.buildActivity(GameActivity.class, launch).setup().get();
			Device.foreground(game);
			ValriZaApi api = ValriZaApi.getInstance();
			print("initialize + enter", "splash shown: " + (ShadowDialog.getLatestDialog() != null));
			// Waits up to 10 seconds for the sync post to reach the backend and for type 1 to be
			// read back before the getters run; the returned boolean is ignored.
			Device.await(() -> !backend.getRequests("/syncSdkInfo").isEmpty() && api.getPaymentSdkType() == 1);

			print("getChannelId", api.getChannelId(game));
			print("getAppInfo", api.getAppInfo(game));
			print("getItemSwitch", api.getItemSwitch(game));
			print("getItemList", api.getItemList(game));
			print("getUid", api.getUid());
			print("getUidGenTime", api.getUidGenTime());
			print("getNetworkTS", api.getNetworkTS());
			print("getPaymentSdkType", api.getPaymentSdkType());
			print("getDefaultPaymentSdk(46003)", api.getDefaultPaymentSdk("46003"));

			// Item 001 is answered with view 3, then with a successful radio result for its SMS;
			// lastResult is read only after smsSent has idled the looper.
			pay(api, game, "001", 3);
			Device.smsSent(app, Activity.RESULT_OK);
			print("doPayment(001), OK pressed, SMS sent", lastResult);
			pay(api, game, "002", 4);
			// View 1 of the dialog now on top is pressed, and the looper idles so the callback has
			// run before lastResult is printed.
			ShadowDialog.getLatestDialog().findViewById(1).performClick();
			Device.idle();
			print("doPayment(002), Cancel pressed and confirmed", lastResult);

			print("isActivateMonthly(002)", api.isActivateMonthly(game, "002"));
			api.dropActivateMonthly(game, "002");
			api.exit(game, new ExitCallback() {
				public void onConfirm() {
					lastResult = "confirmed";
				}

				public void onCancel() {
					lastResult = "cancelled";
				}
			});
			print("exit", lastResult);
			Device.await(() -> !backend.getRequests("/upload").isEmpty());
			print("backend received", backend.getRequests("/syncSdkInfo").size() + " syncSdkInfo, "
					+ backend.getRequests("/upload").size() + " upload");
		} finally {
			backend.stop();
		}
	}

	/**
	 * Clears lastResult so that an earlier result is not mistaken for this one, starts the
	 * payment, waits for a showing AlertDialog, clicks the view with the given id and idles the
	 * looper.
	 */
	private void pay(ValriZaApi api, Activity game, String itemCode, int button) throws InterruptedException {
		lastResult = null;
		api.doPayment(game, itemCode, new PaymentCallback() {
			public void paySuccess(PaymentResult result) {
				lastResult = "paySuccess " + result.getItemCode() + " " + result.getItemName() + " " + result.getItemPrice();
			}

			public void payFailed(PaymentResult result) {
				lastResult = "payFailed " + result;
			}

			public void payCanceled(PaymentResult result) {
				lastResult = "payCanceled " + result.getItemCode();
			}
		});
		Device.await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
		ShadowDialog.getLatestDialog().findViewById(button).performClick();
		Device.idle();
	}

	private static void print(String call, Object result) {
		System.out.println("[example] " + call + " -> " + result);
	}
}
