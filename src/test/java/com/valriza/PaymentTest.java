/*
 * Payment tests on the example game from GameFixture, with a callback that records the outcome and
 * the result. pay starts doPayment, waits until the callback has run or an AlertDialog is up, and
 * returns the latest dialog. Tests press the dialog's views by id, then feed sent-SMS results
 * through Device.smsSent or move the main looper on. They cover success, radio failure, timeout,
 * cancel with the back confirmation, the stored second confirmation, no SIM service, an unknown
 * item, the item list and an online plugin's order.
 */
package com.valriza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.net.ConnectivityManager;
import android.telephony.ServiceState;
import android.telephony.SmsManager;
import android.widget.TextView;

import com.valriza.example.Device;
import com.valriza.framework.CocosArgs;
import com.valriza.framework.CocosPlugin;
import com.valriza.payment.PaymentCallback;
import com.valriza.payment.PaymentResult;

import java.time.Duration;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;

@RunWith(RobolectricTestRunner.class)
public class PaymentTest extends GameFixture {

	/**
	 * Volatile so that a value set by a callback on another thread is seen by the test's polling.
	 */
	private volatile String outcome;
	private volatile PaymentResult result;

	private final PaymentCallback callback = new PaymentCallback() {
		public void paySuccess(PaymentResult r) {
			outcome = "success";
			result = r;
		}

		public void payFailed(PaymentResult r) {
			outcome = "failed";
			result = r;
		}

		public void payCanceled(PaymentResult r) {
			outcome = "canceled";
			result = r;
		}
	};

	/**
	 * When the payment fails before any dialog, the returned dialog goes unused and the test reads
	 * outcome instead.
	 */
	private Dialog pay(String itemCode) throws InterruptedException {
		api.doPayment(activity, itemCode, callback);
		Device.await(() -> outcome != null || ShadowDialog.getLatestDialog() instanceof AlertDialog);
		return ShadowDialog.getLatestDialog();
	}

	private ShadowSmsManager.TextSmsParams lastSms() {
		return shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
	}

	@Test
	public void okSendsTheItemsSmsAndTheSentResultPays() throws Exception {
		Dialog dialog = pay("001");
		// Views 1 and 2 of the pay dialog hold the item name and the price; the item's price 200
		// shows as 2.00, so prices are kept in hundredths.
		assertEquals("100 Gold", ((TextView) dialog.findViewById(1)).getText().toString());
		assertEquals("2.00 元", ((TextView) dialog.findViewById(2)).getText().toString());

		// View 3 is OK: it sends the item's SMS, but no outcome comes until a sent result arrives.
		dialog.findViewById(3).performClick();
		assertEquals("10658001", lastSms().getDestinationAddress());
		assertEquals("PAY001", lastSms().getText());
		assertNull(outcome);

		// A RESULT_OK sent broadcast completes the payment, and the result carries the item's
		// fields and the fixture's sdk type 1.
		Device.smsSent(app, Activity.RESULT_OK);
		assertEquals("success", outcome);
		assertEquals("001", result.getItemCode());
		assertEquals("100 Gold", result.getItemName());
		assertEquals("200", result.getItemPrice());
		assertEquals(1, result.getSdkType());
		// the payment's log (upload type 0) and the SDK switch report
		assertTrue(Device.await(() -> backend.getRequests("/upload").stream().anyMatch(r -> "0".equals(r.params.get("uptype")))));
		assertTrue(Device.await(() -> !backend.getRequests("/switchresult").isEmpty()));
		assertTrue(backend.getRequests("/switchresult").get(0).params.get("sr").endsWith("-1-1"));
	}

	@Test
	public void aRadioErrorFailsThePayment() throws Exception {
		pay("001").findViewById(3).performClick();
		Device.smsSent(app, SmsManager.RESULT_ERROR_GENERIC_FAILURE);
		assertEquals("failed", outcome);
		// Error codes are the negated ordinal of the status, so a status at ordinal n is reported
		// as -n.
		assertEquals(-PaymentResult.Status.SEND_FAIL.ordinal(), result.getErrorCode());
		assertEquals("1", result.getReason());
	}

	@Test
	public void withoutASentResultThePaymentTimesOut() throws Exception {
		pay("002").findViewById(3).performClick();
		// Moving the main looper past one minute with no sent broadcast gives SEND_TIME_OUT.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		assertEquals("failed", outcome);
		assertEquals(-PaymentResult.Status.SEND_TIME_OUT.ordinal(), result.getErrorCode());
	}

	@Test
	public void cancelAndTheBackConfirmationCancelThePayment() throws Exception {
		ShadowSmsManager.TextSmsParams sentBefore = lastSms();
		Dialog payDialog = pay("002");
		// Cancel is view 4 and opens a back confirmation; its view 0 returns to the pay dialog,
		// which stays open with no outcome.
		payDialog.findViewById(4).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		confirm.findViewById(0).performClick();
		assertNull(outcome);
		assertTrue(payDialog.isShowing());

		payDialog.findViewById(4).performClick();
		// Cancelling again and choosing view 1 cancels with the item code and closes the pay
		// dialog; the last SMS is still the same object, so nothing was sent.
		ShadowDialog.getLatestDialog().findViewById(1).performClick();
		assertEquals("canceled", outcome);
		assertEquals("002", result.getItemCode());
		assertFalse(payDialog.isShowing());
		assertSame(sentBefore, lastSms());
	}

	@Test
	public void theStoredPayFlagAsksASecondConfirmationBeforeSending() throws Exception {
		// Storing the flag directly has the effect event 0001 has in EventTest: OK opens a second
		// dialog, and the SMS goes only when its view 1 is pressed.
		api.saveSharedPreferences("two_confirmation_config", Collections.singletonMap("two_confirmation_pay", "1"));
		ShadowSmsManager.TextSmsParams sentBefore = lastSms();
		Dialog payDialog = pay("001");
		payDialog.findViewById(3).performClick();
		assertSame(sentBefore, lastSms());

		ShadowDialog.getLatestDialog().findViewById(1).performClick();
		assertEquals("PAY001", lastSms().getText());
		assertFalse(payDialog.isShowing());
	}

	@Test
	public void withoutServiceAndNetworkThePaymentFailsForTheSim() throws Exception {
		// With the radio out of service and no active network, the payment fails as NO_SIM.
		Device.serviceState(app, ServiceState.STATE_OUT_OF_SERVICE);
		shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		pay("001");
		assertEquals("failed", outcome);
		assertEquals(-PaymentResult.Status.NO_SIM.ordinal(), result.getErrorCode());
	}

	@Test
	public void anUnknownItemFailsAsInvalid() throws Exception {
		// An item code that is not in the item list fails as ITEM_INVALID.
		pay("999");
		assertEquals("failed", outcome);
		assertEquals(-PaymentResult.Status.ITEM_INVALID.ordinal(), result.getErrorCode());
	}

	@Test
	public void theItemListIsItemMappersItems() {
		List<PayItemInfo> items = api.getItemList(activity);
		assertEquals(2, items.size());
		assertEquals("001", items.get(0).getItemCode());
		assertEquals("Month Card", items.get(1).getItemName());
		assertEquals("1000", items.get(1).getItemPrice());
	}

	/** An online plugin: orders the item from the backend with payOnline. */
	static class OnlinePlugin extends CocosPlugin {
		/**
		 * Set from payOnline's callback, possibly away from the test thread, hence volatile.
		 */
		volatile JSONObject order;

		@Override
		protected boolean execute(String action, CocosArgs args) {
			if (!Config.ACTION_DO_PAYMENT.equals(action)) {
				return false;
			}
			// The backend request carries the item name from baseArgs, and the lambda gets the
			// JSON order answered for it.
			ccInc.getPaymentManager().payOnline("/order/prepayment", args.baseArgs, data -> order = data);
			return true;
		}
	}

	@Test
	public void anOnlinePluginsOrderComesFromTheBackend() throws Exception {
		OnlinePlugin plugin = new OnlinePlugin();
		plugin.ccInc = api;
		// Set by hand, as ACTION_INIT_SDK sets it for a loaded plugin.
		plugin.isDone = true;
		api.getPluginManager().getEntry(1).plugin = plugin;
		api.doPayment(activity, "001", callback);
		assertTrue(Device.await(() -> plugin.order != null));

		assertEquals("100 Gold", plugin.order.getString(ItemMapping.ITEM_NAME));
		assertEquals("00000001", plugin.order.getString("order_id"));
		assertEquals("100 Gold", backend.getRequests("/order/prepayment").get(0).params.get(ItemMapping.ITEM_NAME));
		// A progress dialog was made for the order and closed again; no callback ran, because an
		// online order alone does not end the payment.
		assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertNull(outcome);

		// With the backend stopped, the same order cannot complete and the payment fails with
		// EXCEPTION.
		backend.stop();
		api.doPayment(activity, "001", callback);
		assertTrue(Device.await(() -> outcome != null));
		assertEquals("failed", outcome);
		assertEquals(-PaymentResult.Status.EXCEPTION.ordinal(), result.getErrorCode());
	}
}
