/*
 * Drives MainActivity under Robolectric and reads the results from the shadows of the WebView,
 * AlarmManager, application and activity. The tests cover start-up, ads, WebView navigation,
 * configuration changes, the repeating alarm, the Close menu item, the notification-permission
 * answer and the page's actions. launch builds a fully started activity, so each test begins after
 * start-up has loaded the battery page, started MyService and scheduled the alarm. JsInterfaceTest
 * also uses alarmTarget and readFile.
 */
package com.beldaTec;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.provider.Settings;
import android.system.ErrnoException;
import android.system.OsConstants;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import androidx.work.impl.background.systemjob.SystemJobService;

import com.google.android.gms.ads.AdView;
import com.privenia.AndroidApiHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	static final String BATTERY = "file:///android_asset/battery.html";
	static final String INDEX = "file:///android_asset/index.html";

	Application app;
	ActivityController<MainActivity> controller;
	MainActivity activity;
	WebView webView;
	LinearLayout banner;
	AlarmManager alarmManager;

	@Before
	public void launch() {
		app = RuntimeEnvironment.getApplication();
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		webView = activity.findViewById(R.id.webview);
		banner = activity.findViewById(R.id.linearLayoutAdMob);
		alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
	}

	/**
	 * The alarm's PendingIntent keeps in its shadow the Intent it was made from. The component
	 * class name of that Intent tells which receiver the alarm wakes.
	 */
	static String alarmTarget(ScheduledAlarm alarm) {
		return shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName();
	}

	/**
	 * Reads from the app's private files directory, where Context.openFileOutput writes, and
	 * decodes with the platform charset.
	 */
	static String readFile(Context context, String name) throws Exception {
		return new String(Files.readAllBytes(new File(context.getFilesDir(), name).toPath()));
	}

	/**
	 * Fires only the first scheduled alarm, then runs the main looper so the receiver handles the
	 * broadcast before the test checks anything. With no alarm scheduled, get(0) throws.
	 */
	void fireAlarm() {
		shadowOf(alarmManager).fireAlarm(shadowOf(alarmManager).getScheduledAlarms().get(0));
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void startShowsBatteryPageAndTurnsOnBackgroundUpdates() throws Exception {
		assertEquals(BATTERY, shadowOf(webView).getLastLoadedUrl());
		assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
		assertTrue(banner.getChildAt(0) instanceof AdView);
		assertEquals(MyService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		List<ScheduledAlarm> alarms = shadowOf(alarmManager).getScheduledAlarms();
		assertEquals(1, alarms.size());
		assertEquals(MyBroadcastReceiverBattery.class.getName(), alarmTarget(alarms.get(0)));
		// The alarm repeats every 2 * 60 * 1000 = 120000 ms, which is two minutes.
		assertEquals(2 * 60 * 1000, alarms.get(0).interval);
		assertEquals("1", readFile(activity, "noftStat.txt"));
		// Start-up asks for POST_NOTIFICATIONS and no other permission.
		assertArrayEquals(new String[] {Manifest.permission.POST_NOTIFICATIONS},
				shadowOf(activity).getLastRequestedPermission().requestedPermissions);
	}

	@Test
	public void interstitialIsShownOnceAfterItLoads() {
		// The interstitial has loaded by the end of setup. With an ad ready, StartIntIfLoaded
		// first sends the WebView to the waiting page.
		assertTrue(activity.admobInterstital.CheckIfLoaded());
		activity.jsInterface.StartIntIfLoaded();
		assertEquals(activity.waitingUrl, shadowOf(webView).getLastLoadedUrl());

		// The shown InterstitialAd dismisses itself as soon as it is shown. So the dismiss path
		// runs at once: the battery page loads again and the ad is used up.
		activity.jsInterface.startIntAfterWaiting();
		assertEquals(BATTERY, shadowOf(webView).getLastLoadedUrl());
		assertFalse(activity.admobInterstital.CheckIfLoaded());

		webView.loadUrl(INDEX);
		// With no ad loaded, StartIntIfLoaded goes straight to the battery page, so the last URL
		// moves from INDEX to BATTERY.
		activity.jsInterface.StartIntIfLoaded();
		assertEquals(BATTERY, shadowOf(webView).getLastLoadedUrl());
	}

	@Test
	public void bannerIsHiddenOnIndexOnlyAndRebuiltOnOneConfigurationChange() {
		WebViewClient client = shadowOf(webView).getWebViewClient();
		// onPageFinished is called directly, with no real load. The banner hides only for the
		// index page and shows again for another page.
		client.onPageFinished(webView, INDEX);
		assertEquals(View.GONE, banner.getVisibility());
		client.onPageFinished(webView, BATTERY);
		assertEquals(View.VISIBLE, banner.getVisibility());

		View first = banner.getChildAt(0);
		Configuration landscape = new Configuration(activity.getResources().getConfiguration());
		landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
		// The activity survives the change rather than being recreated. Its banner is rebuilt with
		// a new AdView, and the old view does not stay, so exactly one child remains.
		controller.configurationChange(landscape);
		assertSame(activity, controller.get());
		View rebuilt = banner.getChildAt(0);
		assertNotSame(first, rebuilt);
		assertEquals(1, banner.getChildCount());

		Configuration portrait = new Configuration(landscape);
		portrait.orientation = Configuration.ORIENTATION_PORTRAIT;
		// The second change, back to portrait, keeps the rebuilt AdView, so the rebuild happens
		// once here.
		controller.configurationChange(portrait);
		assertSame(rebuilt, banner.getChildAt(0));
	}

	@Test
	public void backLinksAndResumeNavigateInTheWebView() {
		// With no history, Back loads the index page instead of leaving the activity.
		activity.onBackPressed();
		assertEquals(INDEX, shadowOf(webView).getLastLoadedUrl());

		WebViewClient client = shadowOf(webView).getWebViewClient();
		// The client takes over the link by returning true and loads it in the same WebView.
		assertTrue(client.shouldOverrideUrlLoading(webView, activity.waitingUrl));
		assertEquals(activity.waitingUrl, shadowOf(webView).getLastLoadedUrl());
		shadowOf(webView).setCanGoBack(true);
		// Once the WebView reports history, Back calls goBack once instead of loading a page.
		activity.onBackPressed();
		assertEquals(1, shadowOf(webView).getGoBackInvocations());

		int reloads = shadowOf(webView).getReloadInvocations();
		// A pause followed by a resume reloads the page exactly once.
		controller.pause().resume();
		assertEquals(reloads + 1, shadowOf(webView).getReloadInvocations());

		webView.loadUrl(INDEX);
		// Back on the index page finishes the activity.
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void alarmRestartsServiceUntilCloseStopsIt() {
		NotificationManager notificationManager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Forgets the start recorded during setup, so the next started service can only come from
		// the alarm.
		shadowOf(app).clearStartedServices();
		fireAlarm();
		assertEquals(MyService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

		// Posts under id 1 so the check below can show that Close removes it.
		notificationManager.notify(1, new Notification());
		Menu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		MenuItem close = menu.getItem(0);
		assertEquals("Close", close.getTitle().toString());
		// Close sets the closeApp flag, records two stops of MyService and cancels notification 1.
		activity.onOptionsItemSelected(close);
		assertTrue(app.getSharedPreferences("closeApp", Context.MODE_PRIVATE).getBoolean("closeApp", false));
		assertEquals(MyService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		assertEquals(MyService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		assertNull(shadowOf(notificationManager).getNotification(1));

		// With closeApp set, the receiver returns before it builds its intent, so the static field
		// stays null after the alarm fires.
		MyBroadcastReceiver.startServiceIntent = null;
		fireAlarm();
		assertNull(MyBroadcastReceiver.startServiceIntent);
	}

	@Test
	public void permissionAnswerAsksExemptionAndStartsServiceAndAlarm() {
		// Removes the alarm and the recorded starts so that only the permission answer can produce
		// what follows.
		activity.CancelAlarmService();
		shadowOf(app).clearStartedServices();
		assertTrue(shadowOf(alarmManager).getScheduledAlarms().isEmpty());

		// Even a denied answer to request 101 continues. It asks for the battery-optimisation
		// exemption, starts MyService, schedules the alarm and shows a toast.
		activity.onRequestPermissionsResult(101, new String[] {Manifest.permission.POST_NOTIFICATIONS},
				new int[] {PackageManager.PERMISSION_DENIED});
		assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, shadowOf(activity).getNextStartedActivity().getAction());
		assertEquals(MyService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		assertEquals(MyBroadcastReceiverBattery.class.getName(), alarmTarget(shadowOf(alarmManager).getScheduledAlarms().get(0)));
		assertEquals("Creating notification...", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void pageActionsOpenUsageAndStoreAndClose() {
		JsInterface js = activity.jsInterface;
		// Opens the system battery usage screen.
		js.OpenPowerUsage();
		assertEquals(Intent.ACTION_POWER_USAGE_SUMMARY, shadowOf(activity).getNextStartedActivity().getAction());

		// Activities are not checked yet, so the market: link is started as it is.
		js.openMarket(js.getPackName());
		assertEquals("market://details?id=com.beldaTec", shadowOf(activity).getNextStartedActivity().getDataString());

		// With no store app, the web page opens in whatever takes http links.
		ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Browser");
		IntentFilter httpLinks = new IntentFilter(Intent.ACTION_VIEW);
		httpLinks.addDataScheme("http");
		// An implicit startActivity matches only filters that carry CATEGORY_DEFAULT.
		httpLinks.addCategory(Intent.CATEGORY_DEFAULT);
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(browser);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(browser, httpLinks);
		// From here, an intent that no activity matches throws ActivityNotFoundException, as it
		// would on a device. The market: link has no match, so openMarket falls back to the http
		// store page, which the browser filter accepts.
		shadowOf(app).checkActivities(true);
		js.openMarket(js.getPackName());
		assertEquals("http://play.google.com/store/apps/details?id=com.beldaTec",
				shadowOf(activity).getNextStartedActivity().getDataString());

		// CloseAct finishes the activity.
		js.CloseAct();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void apiHelperWrappersAndDrawableLookups() throws Exception {
		// An ErrnoException is recognised and its errno read back, while a plain Exception is not
		// recognised.
		ErrnoException errno = new ErrnoException("open", OsConstants.ENOENT);
		assertTrue(AndroidApiHelper.isErrnoException(errno));
		assertFalse(AndroidApiHelper.isErrnoException(new Exception()));
		assertEquals(OsConstants.ENOENT, AndroidApiHelper.getErrno(AndroidApiHelper.asErrnoException(errno)));

		WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		// Sets the cutout mode on the params object it is given, as the field read back shows.
		AndroidApiHelper.setLayoutInDisplayCutoutMode(params, WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES);
		assertEquals(WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES, params.layoutInDisplayCutoutMode);
		// A service built under Robolectric reports the test's application.
		assertSame(app, AndroidApiHelper.getApplication(Robolectric.buildService(SystemJobService.class).get()));

		// getResId finds a drawable by name and gives 0 for a name with no drawable, such as a
		// level of 101.
		int icon = MainActivity.getResId("battery_48x48_50_charge");
		assertEquals(R.drawable.battery_48x48_50_charge, icon);
		assertEquals(0, MainActivity.getResId("battery_48x48_101"));
		// The drawable's bitmap is not null.
		assertNotNull(MainActivity.getDrawableBitmap(app.getResources(), icon));
	}
}
