/*
 * Fixes schema version 3 and passes no cursor factory to the SDK's helpers, which supply onCreate
 * and onUpgrade. openDatabase returns a writable handle, creating or upgrading the file first when
 * needed.
 */
package com.valriza.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the SDK's database, schema version 3, for DBManager.
 */
public abstract class CocosSQLiteOpenHelper extends SQLiteOpenHelper {

	private static final int VERSION = 3;

	public CocosSQLiteOpenHelper(Context context, String name) {
		super(context, name, null, VERSION);
	}

	public SQLiteDatabase openDatabase() {
		return getWritableDatabase();
	}
}
