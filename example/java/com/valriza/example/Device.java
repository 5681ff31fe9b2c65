package com.valriza.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.telephony.ServiceState;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;

import com.valriza.IValriZaService;
import com.valriza.ValriZaService;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSmsManager;

import java.time.Duration;
import java.util.Collections;
import java.util.function.BooleanSupplier;

/**
 * Android's part, played under Robolectric: a SIM in service, the SDK's service created and bound
 * as the system would, the game in the foreground, and the radio's answer to a sent SMS.
 */
public final class Device {

	private Device() {
	}

	public static void insertSim(Application app, String operator) {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		TelephonyManager telephony = app.getSystemService(TelephonyManager.class);
		shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_READY);
		shadowOf(telephony).setSimOperator(operator);
		shadowOf(telephony).setNetworkOperator(operator);
	}

	/** The radio reports the SIM in service; listeners hear it on the main looper. */
	public static void serviceState(Application app, int state) {
		ServiceState serviceState = new ServiceState();
		serviceState.setState(state);
		shadowOf(app.getSystemService(TelephonyManager.class)).setServiceState(serviceState);
		idle();
	}

	/** Creates ValriZaService and answers binds to it with its binder. */
	public static ServiceController<ValriZaService> installService(Application app) {
		ServiceController<ValriZaService> service = Robolectric.buildService(ValriZaService.class).create();
		ComponentName name = new ComponentName(app.getPackageName(), ValriZaService.class.getName());
		shadowOf(app).setComponentNameAndServiceForBindService(name,
				service.get().onBind(new Intent(IValriZaService.class.getName())));
		return service;
	}

	public static void foreground(Activity activity) {
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = activity.getComponentName();
		shadowOf(activity.getSystemService(ActivityManager.class)).setTasks(Collections.singletonList(task));
	}

	/** The radio's result for the last SMS sent, with this result code. */
	public static void smsSent(Application app, int resultCode) throws PendingIntent.CanceledException {
		ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
		sms.getLastSentTextMessageParams().getSentIntent().send(app, resultCode, null);
		idle();
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Lets time pass on the device's clock, which delayed messages wait for, until the condition
	 * holds; 10 seconds at the most.
	 */
	public static boolean await(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			if (condition.getAsBoolean()) {
				return true;
			}
			Thread.sleep(20);
		}
		return false;
	}
}
