/*
 * Runs in the background, listens for battery-changed broadcasts and publishes what it reads into
 * static fields that JsInterface hands to the page. While plugged in, each broadcast saves the
 * last-charged time and level. It also refreshes capacity and health, posts a battery notification
 * and resets the closeApp preference to false. onCreate registers the receiver, onStartCommand
 * makes the service foreground on Android O and newer with START_STICKY, and onDestroy undoes
 * both.
 */
package com.beldaTec;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ServiceInfo;
import android.os.BatteryManager;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import com.privenia.ApplicationData;
import com.privenia.AndroidApiHelper;
import com.privenia.NotificationUtil;

import java.util.Date;

public class MyService extends Service {
	private BroadcastReceiver batteryInfoReceiver;
	/**
	 * Percent as text; it stays "1" until the first broadcast arrives.
	 */
	public static String BatLevel="1";
	public static boolean isCharged;
	public static Date LastCharged;
	public static int LastChargedHours;
	public static int LastChargedMinutes;
	public static int batteryCapacity;
	public static double volt;
	public static double temp;
	public static String healthStr="";

	public MyService() {

		batteryInfoReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String technology="";
				int plugged=0, voltage= 0, status = 0,temperature = 0, level = 0, scale= 0, icon= 0, health = 0;
				Boolean present;
				health = intent.getIntExtra(BatteryManager.EXTRA_HEALTH, 0);
		        icon = intent.getIntExtra(BatteryManager.EXTRA_ICON_SMALL,0);
		        level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL,0);
		        plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED,0);
		        present = intent.getExtras().getBoolean(BatteryManager.EXTRA_PRESENT);
		        scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE,0);
		        status =  intent.getIntExtra(BatteryManager.EXTRA_STATUS,0);
		        technology =  intent.getExtras().getString(BatteryManager.EXTRA_TECHNOLOGY);
		        temperature =  intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE,0);
		        voltage = intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE,0);

		        // Temperature arrives in tenths of a degree Celsius and voltage in millivolts, so
		        // 312 becomes 31.2 and 4200 becomes 4.2.
		        MyService.temp = temperature/10.0;
		        MyService.volt = voltage/1000.0;

		        MyService.BatLevel = String.valueOf(level);
		        
		        // Any non-zero plugged value counts as charging. While it lasts, every broadcast
		        // overwrites the saved time and level, so they describe the last broadcast
		        // received while plugged in.
		        if(plugged != 0)  {
				        isCharged = true;
				        LastCharged = new Date();
						ApplicationData.Save_pref(context,"LastChargedTime",String.valueOf(LastCharged.getTime()));
						ApplicationData.Save_pref(context,"LastChargedLevel",String.valueOf(level));
		        }
		        else	
		        	isCharged=false;

		        myText="Battery: " + level + "%";
		        if(isCharged==true)
		        	myText+=", Charging";
		        
				SetBatteryCapacity();
				GetBatteryHealth(health);

				createNotifiation(context);
				// Written on every broadcast, this undoes the true value MainActivity stores when
				// the user picks Close.
				final SharedPreferences pref = getSharedPreferences("closeApp", MODE_PRIVATE);
				Editor editor = pref.edit();
				editor.putBoolean("closeApp", false);
				editor.commit();
			}
		};
	}
	/**
	 * Notification text built by each broadcast, such as "Battery: 57%, Charging".
	 */
	String myText="";

	@Override
	public void onCreate() {
		super.onCreate();
		// ACTION_BATTERY_CHANGED is sticky, so registering delivers the current state at once and
		// the fields fill without waiting for a change.
		registerReceiver(batteryInfoReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        
	}

	private void createNotification() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationChannel chan = new NotificationChannel("my_channel_01",
					"Title",
					NotificationManager.IMPORTANCE_DEFAULT);
			NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			manager.createNotificationChannel(chan);
			NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, "my_channel_01")
					.setContentTitle("Title")
					.setContentText("Title");

			Notification notification = notificationBuilder.build();
			// On Android 14 and newer the foreground type must be given, here the short-service
			// type, through the helper overload.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE)
				AndroidApiHelper.startForeground(this,1, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_SHORT_SERVICE);
			else
				startForeground(1, notification);
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
				createNotification();
		}
		 catch (Exception e) {
			Log.e("registerReceiver", "Error in registerReceiver: " + e.getMessage());
		}

		// START_STICKY asks the system to recreate the service after it is killed.
		return START_STICKY;
	}

	@Override
	public void onTimeout(int startId, int fgsType) {
		// The system calls this when the foreground time allowed for the service runs out;
		// stopping here ends the service.
		stopSelf();
	}

	@Override
	public void onDestroy() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			stopForeground(true);
		}
		NotificationUtil.CancelNotification(this);
		try {
			// Unregistering throws if the receiver is not registered. That exception is ignored so
			// shutdown still finishes.
			unregisterReceiver(batteryInfoReceiver);
        } catch(Exception ignored) {}
		super.onDestroy();
	}

	public void createNotifiation(Context context) {
		try {
			int largeIconId = MainActivity.getResId("battery_48x48_" + BatLevel);
			// The icon is picked by level: level 57 gives battery_48x48_57, or
			// battery_48x48_57_charge while charging. getResId yields 0 when no drawable has that
			// name.
			largeIconId = isCharged ? MainActivity.getResId("battery_48x48_" + BatLevel + "_charge") : largeIconId;
			NotificationUtil.setNotification(this, myText, myText, largeIconId, MainActivity.class);
		}
		catch (Exception e){
				// A service has no window for a dialog, so the error is shown as a toast.
				Toast.makeText(context, "Alert: " + e.getMessage(), Toast.LENGTH_LONG).show();
		}
	}
		   
	public void SetBatteryCapacity()
	{
    	Object powerProfile = null;
    	double batteryCapacity = 0;
    	final String POWER_PROFILE_CLASS = "com.android.internal.os.PowerProfile";
    	try {
    		// PowerProfile is an internal platform class reached through reflection. If it cannot
    		// be built, powerProfile stays null, the call below throws, and batteryCapacity keeps
    		// its previous value.
    		powerProfile = Class.forName(POWER_PROFILE_CLASS)
    				.getConstructor(Context.class).newInstance(this);
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    	try {
		    batteryCapacity = (Double)Class
			    .forName(POWER_PROFILE_CLASS)
			    .getMethod("getAveragePower", java.lang.String.class)
				.invoke(powerProfile, "battery.capacity");
		    // getAveragePower returns the capacity as a double, and the fraction is dropped here.
		    MyService.batteryCapacity = (int) batteryCapacity;
		    
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void GetBatteryHealth(int health){
		// Codes not listed leave healthStr unchanged, so it keeps the last matched text or its
		// initial empty string.
		if (health == BatteryManager.BATTERY_HEALTH_GOOD)
			healthStr = "Good";
		else if (health == BatteryManager.BATTERY_HEALTH_OVERHEAT)
			healthStr = "Overheat";
		else if(health == BatteryManager.BATTERY_HEALTH_COLD)
			healthStr = "Cold";
		else if (health == BatteryManager.BATTERY_HEALTH_DEAD)
			healthStr = "Dead";
		else if(health == BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE)
			healthStr = "Over Voltage";
		else if (health == BatteryManager.BATTERY_HEALTH_UNKNOWN)
			healthStr = "Unknown";
		else if (health == BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE)
			healthStr = "Unspecified Failure";
	}

}
