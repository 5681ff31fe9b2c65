/*
 * Checks the storage helpers. ItemMapping reads the item mapper asset whether it is encrypted or
 * plain. ChannelXmlParser picks a channel's default operator code. DBHelper encrypts the values it
 * stores but still matches plain selection arguments. The PBAESUtils and AesCipher ciphers share
 * one format and fail with null or "" instead of throwing.
 */
package com.valriza;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import android.content.ContentValues;
import android.database.Cursor;

import org.robolectric.RuntimeEnvironment;

import com.valriza.db.DBHelper;
import com.valriza.util.AesCipher;
import com.valriza.util.ChannelXmlParser;
import com.valriza.util.PBAESUtils;

import java.io.ByteArrayInputStream;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StorageTest {

	@Test
	public void itemMappingReadsTheEncryptedItemMapper() throws Exception {
		// The asset is stored encrypted, and ItemMapping is given its raw bytes.
		ItemMapping mapping = new ItemMapping(RuntimeEnvironment.getApplication().getAssets().open("ItemMapper.xml"));
		assertEquals("1001", mapping.getChannelID());
		Map<String, Object> item = mapping.getPaySdkItemInfo("002");
		assertEquals("Month Card", item.get("itemName"));
		assertEquals("1000", item.get("itemPrice"));
		// Item 002 with type 1 maps to pay channel "21".
		assertEquals("21", mapping.getPaySDKChannel("002", 1));
	}

	@Test
	public void plainConfigFilesAreReadAsTheyAre() throws Exception {
		String itemMapper = new String(RuntimeEnvironment.getApplication().getAssets().open("ItemMapper.xml").readAllBytes(), UTF_8);
		// Decrypting the asset with "111222" gives plain XML, and ItemMapping reads that plain
		// form too.
		ItemMapping mapping = new ItemMapping(new ByteArrayInputStream(PBAESUtils.decrypt("111222", itemMapper).getBytes(UTF_8)));
		assertEquals("Month Card", mapping.getPaySdkItemInfo("002").get("itemName"));

		ChannelXmlParser restrict = new ChannelXmlParser(new ByteArrayInputStream(
				"<channels><channel value=\"1001\"><restrict exchange=\"46003\" default=\"46000\"/></channel></channels>".getBytes(UTF_8)));
		// For channel 1001, operator 46003 is restricted, and its default 46000 is returned.
		assertEquals("46000", restrict.getDefaultValue("1001", "46003"));
	}

	@Test
	public void dbHelperStoresEncryptedAndMatchesPlainArguments() {
		DBHelper helper = new DBHelper(RuntimeEnvironment.getApplication());
		ContentValues values = new ContentValues();
		values.put("app_id", "300001");
		values.put("package_name", "com.valriza.example");
		values.put("sdk_type", 1);
		// Insert returns -1 on failure, so any other row id means the row was written.
		assertNotEquals(-1, helper.insert("app_info", null, values));

		ContentValues update = new ContentValues();
		update.put("sdk_type", 201);
		// Exactly one row matches even though the stored columns are encrypted and the arguments
		// are plain.
		assertEquals(1, helper.update("app_info", update, "app_id=? AND package_name=?",
				new String[] {"300001", "com.valriza.example"}));

		// The database is opened explicitly before the raw query and closed in finally together
		// with the cursor.
		helper.openDb();
		Cursor cursor = helper.query("app_info", null, "app_id=?", new String[] {"300001"}, null, null, null);
		try {
			assertEquals(1, cursor.getCount());
			cursor.moveToFirst();
			String stored = cursor.getString(cursor.getColumnIndex("sdk_type"));
			// The raw column holds ciphertext, not "201", and only helper.decrypt recovers the
			// value.
			assertNotEquals("201", stored);
			assertEquals("201", helper.decrypt(stored));
		} finally {
			cursor.close();
			helper.closeDb();
		}
		assertEquals(1, helper.delete("app_info", "package_name=?", new String[] {"com.valriza.example"}));
	}

	@Test
	public void theCipherIsDeterministicAndFailsSoftly() throws Exception {
		String once = PBAESUtils.encrypt("111222", "text");
		// The same key and text always give the same ciphertext, so stored values can be compared
		// directly.
		assertEquals(once, PBAESUtils.encrypt("111222", "text"));
		assertNotEquals(once, PBAESUtils.encrypt("other", "text"));
		// AesCipher decrypts what PBAESUtils encrypted, so the two classes share one format.
		assertEquals("text", AesCipher.decrypt("111222", once));
		assertNull(AesCipher.decrypt("other", once));
		// A wrong key or input that is not ciphertext gives null, not an exception.
		assertNull(AesCipher.decrypt("111222", "<plain/>"));
		assertEquals("", AesCipher.encrypt("111222", null));
	}
}
