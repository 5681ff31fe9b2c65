/*
 * Wraps the SQLite database paysdk.db, which holds one app_info table. Values are encrypted on
 * insert and update, and where arguments are encrypted before they reach SQLite, so stored data
 * and comparisons are both in encrypted form. Each write opens the database through the shared
 * DBManager and releases it in a finally block. query returns columns still encrypted, and decrypt
 * turns a single value back.
 */
package com.valriza.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.valriza.LogTag;
import com.valriza.util.AesCipher;

import java.util.Map;

public class DBHelper extends CocosSQLiteOpenHelper {

    /**
     * Column names and the default where clause for app_info; BaseColumns adds the _id key.
     */
    public static final class AppInfoColumns implements BaseColumns {
        public static final String APP_CHANNEL = "app_channel";
        public static final String APP_ID = "app_id";
        public static final String APP_VERSION = "app_version";
        public static final String PACKAGE_NAME = "package_name";
        public static final String PROVINCE = "province";
        public static final String SDK_TYPE = "sdk_type";
        public static final String SWITCH_INTERVAL = "switch_interval";
        public static final String TABLE_NAME = "app_info";
        public static final String WHERE_CLAUSE = "app_id=? AND package_name=?";
    }

    private static final int CurrentVersion = 3;

    private static final String DATABASE_NAME = "paysdk.db";

    private static final String DECRYPT_KEY = "YOUR_DB_ENCRYPTION_KEY";

    private SQLiteDatabase database;

    public DBHelper(Context context) {
        super(context, DATABASE_NAME);
        // Registration must come before any openDb, because DBManager.getInstance throws until
        // initialize has run.
        DBManager.initialize(this);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        LogTag.info("Bootstrapping database version: 3");
        // A fresh database reuses the upgrade path. 0 is at most 2, so the table is created and
        // oldVersion becomes 3, which equals newVersion, so nothing throws.
        onUpgrade(db, 0, CurrentVersion);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        LogTag.info("Upgrading from version " + oldVersion + " to " + newVersion + ", data will be lost!");
        // Any version up to 2 drops app_info with all its rows and recreates it. switch_interval
        // defaults to 7200000 milliseconds.
        if (oldVersion <= 2) {
            db.execSQL("DROP TABLE IF EXISTS app_info");
            db.execSQL("CREATE TABLE app_info(_id INTEGER PRIMARY KEY, app_id TEXT, app_channel TEXT, app_version TEXT, province TEXT, sdk_type INTEGER, package_name TEXT, switch_interval INTEGER DEFAULT 7200000)");
            oldVersion = CurrentVersion;
        }
        // A target version other than 3 reaches this check unchanged and throws
        // IllegalStateException.
        if (oldVersion != newVersion) {
            throw new IllegalStateException("error upgrading the database to version " + newVersion);
        }
    }

    public void openDb() {
        // DBManager counts these opens, so every openDb must be paired with a closeDb.
        this.database = DBManager.getInstance().acquireDatabase();
    }

    public void closeDb() {
        DBManager.getInstance().releaseDatabase();
    }

    // every String, Integer and Long value is stored as an encrypted string; other types are dropped
    private static ContentValues encryptValues(ContentValues values) {
        ContentValues encrypted = new ContentValues();
        for (Map.Entry<String, Object> entry : values.valueSet()) {
            String key = entry.getKey();
            Object value = values.get(key);
            // Numbers are encrypted as their decimal text, so sdk_type and switch_interval end up
            // holding encrypted strings rather than integers.
            if (value instanceof String) {
                encrypted.put(key, AesCipher.encrypt(DECRYPT_KEY, (String) value));
            } else if (value instanceof Integer) {
                encrypted.put(key, AesCipher.encrypt(DECRYPT_KEY, String.valueOf(value)));
            } else if (value instanceof Long) {
                encrypted.put(key, AesCipher.encrypt(DECRYPT_KEY, String.valueOf(value)));
            }
        }
        return encrypted;
    }

    public String decrypt(String input) {
        return AesCipher.decrypt(DECRYPT_KEY, input);
    }

    public long insert(String table, String nullColumnHack, ContentValues initialValues) {
        // Locks on the table name string, so calls that pass the same String instance, such as the
        // same literal, run one at a time.
        synchronized (table) {
            ContentValues encryptedValues = encryptValues(initialValues);
            // Stays -1 if opening or inserting throws; the error is logged and not passed on.
            long rowId = -1;
            try {
                openDb();
                rowId = this.database.insert(table, nullColumnHack, encryptedValues);
            } catch (Exception e) {
                LogTag.error("db insert error: " + e);
            } finally {
                closeDb();
            }
            return rowId;
        }
    }

    public int delete(String table, String whereClause, String[] whereArgs) {
        synchronized (table) {
            int count = -1;
            // stored values are encrypted, so the arguments are matched in encrypted form
            if (whereArgs != null) {
                for (int i = 0; i < whereArgs.length; i++) {
                    // An argument whose value is the text _id is left as it is. The caller's array
                    // is overwritten with the encrypted arguments.
                    if (!whereArgs[i].equals("_id")) {
                        whereArgs[i] = AesCipher.encrypt(DECRYPT_KEY, whereArgs[i]);
                    }
                }
            }
            try {
                openDb();
                count = this.database.delete(table, whereClause, whereArgs);
            } catch (Exception e) {
                LogTag.error("db delete error: " + e);
            } finally {
                closeDb();
            }
            return count;
        }
    }

    public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        synchronized (table) {
            ContentValues encryptedValues = encryptValues(values);
            // -1 signals an exception. Otherwise the result is SQLite's row count, which is 0 when
            // no encrypted value matches.
            int count = -1;
            // Encrypts arguments in place the same way delete does, so the whereArgs array holds
            // encrypted strings after the call.
            if (whereArgs != null) {
                for (int i = 0; i < whereArgs.length; i++) {
                    if (!whereArgs[i].equals("_id")) {
                        whereArgs[i] = AesCipher.encrypt(DECRYPT_KEY, whereArgs[i]);
                    }
                }
            }
            try {
                openDb();
                count = this.database.update(table, encryptedValues, whereClause, whereArgs);
            } catch (Exception e) {
                LogTag.error("db update error: " + e);
            } finally {
                closeDb();
            }
            return count;
        }
    }

    /**
     * Runs on the connection last stored by openDb, which this method does not call. Every
     * selection argument is encrypted in place, and an exception gives back a null cursor.
     */
    public Cursor query(String table, String[] columns, String selection, String[] selectionArgs, String groupBy, String having, String orderBy) {
        Cursor cursor = null;
        if (selectionArgs != null) {
            for (int i = 0; i < selectionArgs.length; i++) {
                selectionArgs[i] = AesCipher.encrypt(DECRYPT_KEY, selectionArgs[i]);
            }
        }
        try {
            cursor = this.database.query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
        } catch (Exception e) {
            LogTag.error("db query error: " + e);
        }
        return cursor;
    }
}
