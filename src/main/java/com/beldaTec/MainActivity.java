/*
 * Hosts the WebView battery app: it loads bundled HTML pages, exposes JsInterface to them, shows a
 * banner and an interstitial ad, and keeps MyService running. onCreate wires the bridge before the
 * first page loads. It then starts the service, asks for battery optimization exemption or
 * notification permission, and enables notifications through setNotfStat("1"). On Android M and
 * newer the service is kept going by a repeating alarm aimed at MyBroadcastReceiverBattery; older
 * versions use a thread. serviceIntent is written by several paths and read when stopping the
 * service.
 */
package com.beldaTec;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.privenia.HardwareSettingsUtil;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.lang.reflect.Field;

@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class MainActivity extends myTrackedActivity {
	AdmobInterstital admobInterstital = new AdmobInterstital();
	public String curUrl = "file:///android_asset/battery.html";
	public String waitingUrl = "file:///android_asset/pleaseWait.html";
	private String curIndUrl = "file:///android_asset/index.html";
	private WebView webView;
	private AdView adView = null;
	public boolean closeApp = false;
	public final Activity curActivity=this;
	Intent serviceIntent = null;
	/**
	 * Lets AddAdMob rebuild the banner only once after creation.
	 */
	boolean lastAdFlag = true;
	public static int notifcationPrmDialogCounter=0;
	JsInterface jsInterface = null;
	/**
	 * Request code shared by setting and cancelling the alarm. Both PendingIntents must match for
	 * cancel to find the alarm.
	 */
	int ALARM1_ID = 10000;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_main);
		
		Window window = this.getWindow();
		window.setFlags(LayoutParams.FLAG_KEEP_SCREEN_ON, LayoutParams.FLAG_KEEP_SCREEN_ON);

		CookieManager.getInstance().setAcceptCookie(true);
		
		AddAdMob(true);

		admobInterstital.LoadIntAd(this);

		// Assigned before the bridge exists and the first page loads, so it is set before page
		// scripts can reach HardwareSettingsUtil.
		HardwareSettingsUtil.context = this;

		webView = findViewById(R.id.webview);
		jsInterface = new JsInterface(this,webView);

		webView.addJavascriptInterface(jsInterface, "JSInterface");
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebChromeClient(new WebChromeClient() {
		});

		webView.setWebViewClient(new WebViewClient() {
		    @Override
		    public boolean shouldOverrideUrlLoading(WebView view, String url) {
		    	 // Every link, external ones included, loads inside this WebView instead of
		    	 // leaving the app.
		    	 view.loadUrl(url);
		         return true;
		    }
		    @Override
		    public void onPageFinished(final WebView view, final String url) {

		    	LinearLayout linearLayout = findViewById(R.id.linearLayoutAdMob);

		        // The banner container is hidden on the index page and shown on every other page.
		        if (url.contains("index.html")) {
		        	linearLayout.setVisibility(View.GONE);
		        }
		        else {
		        	linearLayout.setVisibility(View.VISIBLE);
		        }
		    }
		});


		webView.loadUrl(curUrl);

		
		// The thread idles after starting the service and ends once this activity is destroyed.
		Thread th = new Thread(){
			public void run(){
				serviceIntent = new Intent(curActivity, MyService.class);
				startService(serviceIntent);
				while(!curActivity.isDestroyed()){
					try {
						Thread.sleep(2000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		};
		th.start();

		// Below Android 13 the app asks for battery optimization exemption here. On 13 and newer
		// it first asks for notification permission, and the exemption request follows in
		// onRequestPermissionsResult.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU)
			allowAppInBackground();
		else
			allowNotifications();

		// Writes "1" to the status file and, on M and newer, starts the service and alarm.
		jsInterface.setNotfStat("1");
	}
	@TargetApi(Build.VERSION_CODES.M)
	private void allowAppInBackground() {

		//Takes the user to the battery optimization exemption screen if the app isn't exempted yet.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			Intent intent = new Intent();
			String packageName = getPackageName();
			PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
			if (!pm.isIgnoringBatteryOptimizations(packageName)) {
				intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
				intent.setData(Uri.parse("package:" + packageName));
				startActivity(intent);
			}
		}
	}

	@RequiresApi(api = Build.VERSION_CODES.TIRAMISU)
	private void allowNotifications() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
			// Each request bumps the counter. From the third request on, a toast explains the need
			// and the counter stays at 3.
			notifcationPrmDialogCounter++;
			ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.POST_NOTIFICATIONS}, 101);
			if(notifcationPrmDialogCounter > 2){
				Toast.makeText(this, "App needs notification permission to create notifcations", Toast.LENGTH_LONG).show();
				notifcationPrmDialogCounter=3;
			}
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Runs for any request code and whatever the user chose, then starts the service and
		// alarm.
		allowAppInBackground();
		startAlarmMngr();
		Toast.makeText(this, "Creating notification...", Toast.LENGTH_LONG).show();
	}

	public void startAlarmMngr(){
		tryToStartServiceIntent();
		setAlarmManagerForStartingServiceInBG();
	}

	private void tryToStartServiceIntent(){
		try {
			serviceIntent = new Intent(curActivity, MyService.class);
			startService(serviceIntent);
		} catch (Exception ex) {
			Log.e("StartServiceIntent", "Service didn't start, " + ex.getMessage());
		}

	}

	public void setAlarmManagerForStartingServiceInBG() {
		try {
			// Cancelling first removes any alarm left from an earlier call before the new schedule
			// is set.
			CancelAlarmService();
		} catch (Exception e) {}

		Intent intent = new Intent(this, MyBroadcastReceiverBattery.class);
		PendingIntent pendingIntent;

		// Android S and newer require a mutability flag. CancelAlarmService uses the same flags so
		// the PendingIntents match.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
			pendingIntent = PendingIntent.getBroadcast(this, ALARM1_ID, intent, PendingIntent.FLAG_MUTABLE);
		else
			pendingIntent = PendingIntent.getBroadcast(
					this, ALARM1_ID, intent,
					PendingIntent.FLAG_UPDATE_CURRENT);

		AlarmManager alrm = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

		int firstTrigger = 1 * 1000;
		// RTC_WAKEUP times are wall-clock epoch milliseconds, so 1000 is long past and the alarm
		// goes off at once.
		alrm.set(AlarmManager.RTC_WAKEUP, firstTrigger, pendingIntent);

		long alarmInterval = 2 * 60 * 1000;
		long startTrigger = 4 * 1000;
		// The 4-second start is also in the past, so the first repeat comes immediately and then
		// about every 2 minutes (120,000 ms). The system may deliver repeats inexactly.
		alrm.setRepeating(AlarmManager.RTC_WAKEUP, startTrigger, alarmInterval, pendingIntent);

	}

	public void CancelAlarmService() {
		AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(this, MyBroadcastReceiverBattery.class);

		PendingIntent pendingIntent;

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
			pendingIntent = PendingIntent.getBroadcast(this, ALARM1_ID, intent, PendingIntent.FLAG_MUTABLE);
		else
			pendingIntent = PendingIntent.getBroadcast(
					this, ALARM1_ID, intent,
					PendingIntent.FLAG_UPDATE_CURRENT);

		try {
			alarmManager.cancel(pendingIntent);
		} catch (Exception e) {
			Log.e("AlarmMng", e.toString());
		}
	}

	public void startServiceThread(){
		 Thread th = new Thread(){
				public void run(){
					tryToStartServiceIntent();
					// On the pre-M path the service is started on a thread that then idles,
					// polling every 2 seconds until the activity is destroyed.
					while(!curActivity.isDestroyed()){
						try {
							Thread.sleep(2000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			};
			th.start();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		AddAdMob(false);
	}
	
	private void AddAdMob(boolean isFirst) {
        // onCreate passes true, so the flag stays true. The first configuration change passes
        // false, rebuilds the banner and clears the flag. Every later call returns here at once.
        if(lastAdFlag==false)
        	return;
        lastAdFlag=isFirst;	
	
        LinearLayout linearLayout = findViewById(R.id.linearLayoutAdMob);
        // The old banner is removed before a new one is added, so the container holds one AdView.
        if(adView!=null)
        	linearLayout.removeView(adView);	
        
        adView = new AdView(this);
        adView.setAdUnitId("ca-app-pub-0000000000000000/2222222222");
        adView.setAdSize(AdSize.LARGE_BANNER);
        linearLayout.addView(adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add("Close");
		return true;
	}
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) 
    {
        //respond to menu item selection
		if(item.getTitle().toString().equals("Close")){
			closeApp=true;

			final SharedPreferences pref = getSharedPreferences("closeApp", MODE_PRIVATE);
			Editor editor = pref.edit();
			editor.putBoolean("closeApp", closeApp);
			// commit writes synchronously, so the flag is stored before the process is killed
			// below. MyService writes it back to false on its next battery broadcast.
			editor.commit();
			
			if(serviceIntent!=null)
				stopService(serviceIntent);
			if(MyBroadcastReceiver.startServiceIntent!=null)
				stopService(MyBroadcastReceiver.startServiceIntent);
			NotificationManager mNotificationManager =(NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			// 1 is the notification id MyService passes to startForeground.
			mNotificationManager.cancel(1);
			
			int pid = android.os.Process.myPid();
            android.os.Process.killProcess(pid);
		}
        return true;
    }
	@Override
    protected void onPause() {
        super.onPause();
    }

	@Override
    protected void onResume() {
        super.onResume();
        webView.reload();
    }

	@Override 
    public void onBackPressed() {
		// Back on the battery page goes to the index page, back on the index page uses the default
		// handling, and on any other page the WebView history goes back.
		if(webView.getUrl().contains(curUrl)){
	    	webView.loadUrl(curIndUrl);
		}
	    else if(webView.getUrl().contains(curIndUrl)){
	    	super.onBackPressed();
	    }else {
	        webView.goBack();
	    }
    }

	public static int getResId(String drawableName) {

		try {
			// Looks up a drawable id by field name through reflection on R.drawable. An unknown
			// name is logged and gives 0.
			Class<R.drawable> res = R.drawable.class;
			Field field = res.getField(drawableName);
			return field.getInt(null);
		}
		catch (Exception e) {
			Log.e("MyTag", "Failure to get drawable id.", e);
		}
		return 0;
	}

	public static Bitmap getDrawableBitmap(Resources res, int id) {
		try
		{
			return BitmapFactory.decodeResource(res, id);
		}
		catch(Exception e)
		{
		}
		return null;
	}
}
