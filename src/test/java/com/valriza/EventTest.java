/*
 * Checks that a backend event turns on the second pay confirmation. serve registers the event
 * before the game starts, and the test waits until the flag is stored in shared preferences. A
 * payment then sends its SMS only after the extra dialog is confirmed.
 */
package com.valriza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.telephony.SmsManager;

import com.valriza.example.Device;
import com.valriza.stubs.BackendServer;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;

/**
 * The backend gives the game event 0001, which asks the second confirmation before paying.
 */
@RunWith(RobolectricTestRunner.class)
public class EventTest extends GameFixture {

	@Override
	protected void serve(BackendServer backend) {
		backend.setEvent("300001", "0001", Map.of("needTwoConfirmationPay", "1", "needTwoConfirmationBack", "0"));
	}

	@Test
	public void event0001AsksTheSecondConfirmationBeforeTheNextPayment() throws Exception {
		assertTrue(Device.await(() -> "1".equals(api.getSharedPreferences("two_confirmation_config", "two_confirmation_pay"))));
		ShadowSmsManager.TextSmsParams sentBefore = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		// The last SMS is the same object as before, so pressing OK alone sent nothing; pressing
		// view 1 in the second dialog sends it.
		assertSame(sentBefore, payAndPressOk("001"));
		ShadowDialog.getLatestDialog().findViewById(1).performClick();
		assertEquals("PAY001", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText());
	}
}
