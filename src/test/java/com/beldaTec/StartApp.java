package com.beldaTec;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the app under Robolectric, its host here: not a test. It does the host's part only:
 * launches MainActivity, runs the MyService it asked for, sends one battery broadcast, and prints
 * what the user sees. Run it with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
	@Test
	public void start() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		Application app = RuntimeEnvironment.getApplication();
		// Robolectric records the service MainActivity asked for but never runs it, so it is
		// started here with that intent.
		Intent asked = shadowOf(activity).getNextStartedService();
		Robolectric.buildService(MyService.class, asked).create().startCommand(0, 1);

		// With EXTRA_SCALE 100, level 76 is 76%; voltage is in millivolts and temperature in
		// tenths of a degree, so 297 is 29.7.
		Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED)
				.putExtra(BatteryManager.EXTRA_LEVEL, 76)
				.putExtra(BatteryManager.EXTRA_SCALE, 100)
				.putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_USB)
				.putExtra(BatteryManager.EXTRA_VOLTAGE, 4120)
				.putExtra(BatteryManager.EXTRA_TEMPERATURE, 297)
				.putExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_GOOD)
				.putExtra(BatteryManager.EXTRA_PRESENT, true);
		// The broadcast is sticky, so a receiver registered afterwards still gets it; the looper
		// must run to deliver it.
		app.sendStickyBroadcast(battery);
		ShadowLooper.idleMainLooper();

		WebView webView = activity.findViewById(R.id.webview);
		System.out.println("Page shown: " + shadowOf(webView).getLastLoadedUrl());
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Id 1 is the notification that MyService starts in the foreground and NotificationUtil
		// updates.
		Notification shown = shadowOf(manager).getNotification(1);
		System.out.println("Notification 1: " + shown.extras.getString(Notification.EXTRA_TEXT));
	}
}
