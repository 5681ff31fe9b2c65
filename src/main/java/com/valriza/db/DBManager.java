/*
 * Keeps a single manager that shares one SQLiteDatabase among DBHelper calls by counting acquires
 * and releases. getInstance throws until initialize has run.
 */
package com.valriza.db;

import android.database.sqlite.SQLiteDatabase;

import java.util.concurrent.atomic.AtomicInteger;

class DBManager {
    private static DBHelper helper;
    private static DBManager instance;
    private final AtomicInteger openCount = new AtomicInteger();
    private SQLiteDatabase database;

    static synchronized void initialize(DBHelper dbHelper) {
        if (instance == null) {
            instance = new DBManager();
        }
        // The instance is created only once, but the helper is replaced on every call, so the most
        // recently constructed DBHelper is the one that opens the database.
        helper = dbHelper;
    }

    static synchronized DBManager getInstance() {
        if (instance == null) {
            throw new IllegalStateException(DBManager.class.getSimpleName() + " is not initialized, call initializeInstance(..) method first.");
        }
        return instance;
    }

    // the database is opened on the first acquire and closed when the last user releases it
    final synchronized SQLiteDatabase acquireDatabase() {
        if (this.openCount.incrementAndGet() == 1) {
            this.database = helper.openDatabase();
        }
        return this.database;
    }

    final synchronized void releaseDatabase() {
        if (this.openCount.decrementAndGet() == 0) {
            this.database.close();
        }
    }
}
