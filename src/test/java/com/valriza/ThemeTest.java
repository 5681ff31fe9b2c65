/*
 * Checks that a custom theme zip fetched from the backend controls the SMS that a payment sends.
 * The fixture's server is given an encrypted theme for app 300001; the tests wait until the file
 * is stored and passes Config.checkMd5, then pay for item 001 and read the sent SMS. A second zip
 * is pushed through event 0001 with a wrong and then a correct MD5, to check that the stored theme
 * is replaced only when the digest matches.
 */
package com.valriza;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.AsyncTask;

import com.valriza.event.EventEntry;
import com.valriza.example.Device;
import com.valriza.payment.PaymentManager;
import com.valriza.stubs.BackendServer;
import com.valriza.util.FileUtil;
import com.valriza.util.PBAESUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.HexFormat;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSmsManager;

/**
 * The backend gives the game a custom theme: the service downloads it after its sync, and its
 * tiny_itemmapper.xml gives the payment's SMS.
 */
@RunWith(RobolectricTestRunner.class)
public class ThemeTest extends GameFixture {

	/**
	 * The encrypted zip that the backend serves for app 300001; it is kept so the stored file can
	 * be compared byte for byte.
	 */
	private final byte[] served = themeZip("10669999", "THEME001", true);

	/**
	 * Builds a zip with a button image copied from the assets and a tiny_itemmapper.xml in which
	 * item 001 pays over channel "theme" for 46000 and 46002, with the given SMS address and body.
	 * The mapper entry is written encrypted or plain.
	 */
	private static byte[] themeZip(String address, String body, boolean encrypted) {
		ByteArrayOutputStream zip = new ByteArrayOutputStream();
		try (ZipOutputStream out = new ZipOutputStream(zip);
				InputStream image = RuntimeEnvironment.getApplication().getAssets().open("paylayout/res/button_ok.9.png")) {
			out.putNextEntry(new ZipEntry("res/button_ok.9.png"));
			image.transferTo(out);
			out.putNextEntry(new ZipEntry("tiny_itemmapper.xml"));
			String mapper = "<items><item itemCode=\"001\"><pay mccmnc=\"46000,46002\" channel=\"theme\">"
					+ "<content address=\"" + address + "\" body=\"" + body + "\"/></pay></item></items>";
			// PayConfigParser reads it encrypted or plain
			out.write((encrypted ? PBAESUtils.encrypt("CONFIG_PASSWORD_PLACEHOLDER", mapper) : mapper).getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			// Failures are rethrown unchecked so that the field initializer can call this method.
			throw new IllegalStateException(e);
		}
		return zip.toByteArray();
	}

	@Override
	protected void serve(BackendServer backend) throws Exception {
		// Registers the zip under app 300001, so the customtheme reply for that app carries its
		// url and MD5.
		backend.setCustomTheme("300001", served);
	}

	private File themeFile() {
		// Where the downloaded theme is stored: layout/<package>/customtheme.co.
		return new FileUtil(app, "layout/" + app.getPackageName() + File.separator).getFile("customtheme.co");
	}

	private boolean themeKept() {
		// The existence check comes first, so checkMd5 runs only on a file that is present.
		return themeFile().exists() && Config.checkMd5(app, themeFile());
	}

	@Test
	public void theServicesThemeGivesThePaymentsSms() throws Exception {
		assertTrue(Device.await(this::themeKept));
		ShadowSmsManager.TextSmsParams sms = payAndPressOk("001");
		assertEquals("10669999", sms.getDestinationAddress());
		assertEquals("THEME001", sms.getText());
	}

	@Test
	public void event0001ReplacesTheThemeOnlyWithBytesThatMatchItsMd5() throws Exception {
		assertTrue(Device.await(this::themeKept));
		// A plain, unencrypted mapper with different SMS values, served under the id "other" at
		// /theme/other.
		byte[] other = themeZip("10668888", "EVENT001", false);
		backend.setCustomTheme("other", other);

		// A made-up digest: the first download must be rejected, and the stored file stays equal
		// to served.
		deliverTheme("0123456789abcdef0123456789abcdef", 1);
		assertArrayEquals(served, Files.readAllBytes(themeFile().toPath()));

		// The real MD5 of other's bytes, so the second download replaces the theme and the next
		// SMS uses other's address and body.
		deliverTheme(HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(other)), 2);
		assertTrue(themeKept());
		ShadowSmsManager.TextSmsParams sms = payAndPressOk("001");
		assertEquals("10668888", sms.getDestinationAddress());
		assertEquals("EVENT001", sms.getText());
	}

	/** Event 0001 with the other theme's url and this md5 reaches PaymentManager; waits for its download. */
	private void deliverTheme(String md5, int downloads) throws Exception {
		PaymentManager.getInstance().onEventSuccess(new EventEntry("0001",
				Map.<String, Object>of("url", backend.getThemeUrl("other"), "md5", md5)));
		// Requests for /theme/other accumulate across calls, so the caller passes the running
		// total: 1, then 2.
		assertTrue(Device.await(() -> backend.getRequests("/theme/other").size() == downloads));
		// the download runs on AsyncTask's serial executor: this runs once it is done
		CountDownLatch downloaded = new CountDownLatch(1);
		AsyncTask.SERIAL_EXECUTOR.execute(downloaded::countDown);
		// The 10-second bound makes a stuck download fail the test instead of blocking it.
		assertTrue(downloaded.await(10, TimeUnit.SECONDS));
	}
}
