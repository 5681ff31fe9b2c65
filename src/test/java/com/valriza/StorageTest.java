package com.valriza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import android.content.ContentValues;
import android.database.Cursor;

import org.robolectric.RuntimeEnvironment;

import com.valriza.db.DBHelper;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StorageTest {

	@Test
	public void itemMappingReadsTheEncryptedItemMapper() throws Exception {
		ItemMapping mapping = new ItemMapping(RuntimeEnvironment.getApplication().getAssets().open("ItemMapper.xml"));
		assertEquals("1001", mapping.getChannelID());
		Map<String, Object> item = mapping.getPaySdkItemInfo("002");
		assertEquals("Month Card", item.get("itemName"));
		assertEquals("1000", item.get("itemPrice"));
		assertEquals("21", mapping.getPaySDKChannel("002", 1));
	}
}
