package com.valriza.util;

import android.os.SystemClock;

/**
 * Network time for the service: an NTP answer taken off the main thread, moved on by the elapsed
 * realtime since; the device clock until one arrives.
 */
public class TimeSync {

	private static final String NTP_HOST = "asia.pool.ntp.org";
	private static TimeSync instance;

	private long ntpTime;
	private long referenceRealtime;
	private boolean synced;

	public static synchronized TimeSync getInstance() {
		if (instance == null) {
			instance = new TimeSync();
		}
		return instance;
	}

	public void sync() {
		new Thread("TimeSync") {
			@Override
			public void run() {
				NtpClient client = new NtpClient();
				if (client.requestTime(NTP_HOST)) {
					synchronized (TimeSync.this) {
						ntpTime = client.getNtpTime();
						referenceRealtime = client.getReferenceRealtime();
						synced = true;
					}
				}
			}
		}.start();
	}

	public void onNetworkChanged() {
		if (!isSynced()) {
			sync();
		}
	}

	private synchronized boolean isSynced() {
		return synced;
	}

	public synchronized long getNetworkTime() {
		if (!synced) {
			return System.currentTimeMillis();
		}
		return ntpTime + SystemClock.elapsedRealtime() - referenceRealtime;
	}
}
