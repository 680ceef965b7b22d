package com.beldaTec;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.core.content.ContextCompat;

/**
 * Starts MyService in the background, unless the user closed the app from its menu (the "closeApp"
 * flag that MainActivity sets and MyService clears).
 */
public class MyBroadcastReceiver extends BroadcastReceiver {
	/**
	 * The last intent that started the service, so that MainActivity's Close can stop it.
	 */
	public static Intent startServiceIntent = null;

	/**
	 * Runs on every broadcast of this receiver and of MyBroadcastReceiverBattery, including each
	 * tick of the repeating alarm.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		// The flag is checked before the intent is assigned, so a skipped broadcast leaves
		// startServiceIntent as it was.
		if (context.getSharedPreferences("closeApp", Context.MODE_PRIVATE).getBoolean("closeApp", false))
			return;
		startServiceIntent = new Intent(context, MyService.class);
		// MyService goes to the foreground in onStartCommand, which a start from the background
		// needs from API 26.
		ContextCompat.startForegroundService(context, startServiceIntent);
	}
}
