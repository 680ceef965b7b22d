/*
 * Runs MyService under Robolectric, feeds it battery broadcasts and checks what it does with them:
 * the static fields it fills, the last-charge values it saves, the notification it keeps under id
 * 1, and what destroying it cancels. Each test starts after the start command has run, so the
 * service is in the foreground before the first broadcast. sendBattery posts a sticky
 * ACTION_BATTERY_CHANGED and idles the main looper, so the service handles it before any
 * assertion.
 */
package com.beldaTec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

import com.privenia.ApplicationData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MyServiceTest {
	Application app;
	ServiceController<MyService> controller;
	NotificationManager notificationManager;

	@Before
	public void startService() {
		app = RuntimeEnvironment.getApplication();
		controller = Robolectric.buildService(MyService.class).create().startCommand(0, 1);
		notificationManager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	void sendBattery(int level, int plugged, int health) {
		app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
				.putExtra(BatteryManager.EXTRA_LEVEL, level)
				.putExtra(BatteryManager.EXTRA_PLUGGED, plugged)
				.putExtra(BatteryManager.EXTRA_VOLTAGE, 4200)
				.putExtra(BatteryManager.EXTRA_TEMPERATURE, 315)
				.putExtra(BatteryManager.EXTRA_HEALTH, health));
		ShadowLooper.idleMainLooper();
	}

	void assertNotification(String text, String icon) {
		Notification shown = shadowOf(notificationManager).getNotification(1);
		assertEquals(text, shown.extras.getString(Notification.EXTRA_TEXT));
		// The icon is compared by resource id, looked up from its drawable name through
		// MainActivity.getResId.
		assertEquals(MainActivity.getResId(icon), shown.getSmallIcon().getResId());
	}

	@Test
	public void updateWhilePluggedSavesLastChargeAndShowsCharging() {
		// The start command put the service in the foreground with notification id 1.
		assertEquals(1, shadowOf(controller.get()).getLastForegroundNotificationId());
		// closeApp is set beforehand so the last assertion can show that an update clears it.
		app.getSharedPreferences("closeApp", Context.MODE_PRIVATE).edit().putBoolean("closeApp", true).commit();

		sendBattery(80, BatteryManager.BATTERY_PLUGGED_AC, BatteryManager.BATTERY_HEALTH_GOOD);
		assertEquals("80", MyService.BatLevel);
		// Voltage arrives in millivolts and temperature in tenths of a degree, so 4200 becomes 4.2
		// and 315 becomes 31.5.
		assertEquals(4.2, MyService.volt, 0);
		assertEquals(31.5, MyService.temp, 0);
		assertEquals("Good", MyService.healthStr);
		assertTrue(MyService.isCharged);
		// While plugged in, the update saves the current level and a time as the last charge.
		assertEquals("80", ApplicationData.Load_pref(app, "LastChargedLevel"));
		assertFalse(ApplicationData.Load_pref(app, "LastChargedTime").isEmpty());
		// Charging appends ", Charging" to the text and picks the icon name with the _charge
		// suffix.
		assertNotification("Battery: 80%, Charging", "battery_48x48_80_charge");
		assertFalse(app.getSharedPreferences("closeApp", Context.MODE_PRIVATE).getBoolean("closeApp", true));
	}

	@Test
	public void updateOnBatteryKeepsLastChargeAndDestroyCancels() {
		// These earlier last-charge values must survive an update on battery.
		ApplicationData.Save_pref(app, "LastChargedTime", "1000");
		ApplicationData.Save_pref(app, "LastChargedLevel", "90");

		// A plugged value of 0 means the device runs on battery.
		sendBattery(50, 0, BatteryManager.BATTERY_HEALTH_COLD);
		assertFalse(MyService.isCharged);
		assertEquals("Cold", MyService.healthStr);
		assertEquals("1000", ApplicationData.Load_pref(app, "LastChargedTime"));
		assertEquals("90", ApplicationData.Load_pref(app, "LastChargedLevel"));
		assertNotification("Battery: 50%", "battery_48x48_50");

		// A health code with no name keeps the last one.
		sendBattery(49, 0, 0);
		assertEquals("Cold", MyService.healthStr);

		// Destroying the service cancels notification 1.
		controller.destroy();
		assertNull(shadowOf(notificationManager).getNotification(1));
	}
}
