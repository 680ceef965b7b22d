/*
 * Checks MainActivity's JavaScript bridge against the state it reads and changes: last-charge
 * values saved through ApplicationData together with MyService's battery level, the Wi-Fi switch,
 * and the background-updates switch. That switch writes noftStat.txt, schedules or cancels the
 * alarm, and stops MyService. Each test uses the JsInterface of a fully set-up activity.
 */
package com.beldaTec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.net.wifi.WifiManager;

import com.privenia.ApplicationData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JsInterfaceTest {
	MainActivity activity;
	JsInterface js;

	@Before
	public void launch() {
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		js = activity.jsInterface;
	}

	/**
	 * Saves a charge time that many minutes in the past as a millisecond timestamp string, plus
	 * the level at that time. These are the two keys MyService saves while plugged in.
	 */
	void chargedAgo(long minutes, String level) {
		ApplicationData.Save_pref(activity, "LastChargedTime", String.valueOf(System.currentTimeMillis() - minutes * 60 * 1000));
		ApplicationData.Save_pref(activity, "LastChargedLevel", level);
	}

	@Test
	public void lastChargeAndSecondsPerPercent() {
		assertEquals("", js.getBatteryLastCharged());
		assertEquals("", js.getBatteryEstimatedTimeToWork());

		MyService.BatLevel = "80";
		chargedAgo(30, "80");
		assertEquals("30 minutes", js.getBatteryLastCharged());
		// The level has not moved from 80, so there is no drop to divide by and the estimate stays
		// empty.
		assertEquals("", js.getBatteryEstimatedTimeToWork());

		chargedAgo(90, "90");
		// Ninety minutes shows as whole hours, and the remaining 30 minutes are dropped.
		assertEquals("1 hours", js.getBatteryLastCharged());
		// 90 minutes is 5400 seconds, and the level fell from 90 to 80, so 5400 / 10 = 540.0
		// seconds per percent.
		assertEquals("540.0", js.getBatteryEstimatedTimeToWork());
	}

	@Test
	public void deviceStatusFollowsTheDevice() {
		WifiManager wifi = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		wifi.setWifiEnabled(true);
		assertTrue(js.getWifiStatus());
		wifi.setWifiEnabled(false);
		assertFalse(js.getWifiStatus());
	}

	@Test
	public void backgroundUpdatesSwitch() throws Exception {
		AlarmManager alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
		js.setNotfStat("0");
		assertEquals("0", MainActivityTest.readFile(activity, "noftStat.txt"));
		assertTrue(shadowOf(alarmManager).getScheduledAlarms().isEmpty());
		// Switching updates off also stops MyService, which the activity's shadow records.
		assertEquals(MyService.class.getName(), shadowOf(activity).getNextStoppedService().getComponent().getClassName());

		js.setNotfStat("1");
		assertEquals("1", MainActivityTest.readFile(activity, "noftStat.txt"));
		assertEquals(MyBroadcastReceiverBattery.class.getName(),
				MainActivityTest.alarmTarget(shadowOf(alarmManager).getScheduledAlarms().get(0)));
	}
}
