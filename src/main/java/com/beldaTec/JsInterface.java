/*
 * Exposes device and battery readings to the page in the WebView, which MainActivity registers
 * under the name JSInterface. Battery getters read the static fields MyService fills from battery
 * broadcasts, plus the LastCharged preferences it saves while plugged in, so they return initial
 * values until a broadcast has arrived. Other methods drive MainActivity: starting or stopping the
 * service and alarm, opening the store page, and switching between the wait page and the battery
 * page around the interstitial ad.
 */
package com.beldaTec;

import android.bluetooth.BluetoothAdapter;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import androidx.annotation.RequiresApi;

import com.privenia.ApplicationData;
import com.privenia.HardwareSettingsUtil;
import com.privenia.SettingsOnFile;

import java.util.Date;

@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class JsInterface {
	private MainActivity context;
	private WebView webView;
	public JsInterface(MainActivity activity,WebView v){
		webView = v;
		context = activity;
	}

	@JavascriptInterface
	public boolean getWifiStatus(){
		return HardwareSettingsUtil.IsWifiOn();
	};

	@JavascriptInterface
	public boolean getDataStatus(){
		return HardwareSettingsUtil.IsDataNetworkOn() ;
	};

	@JavascriptInterface
	public boolean getGPSStatus(){
		return HardwareSettingsUtil.IsGPSOn();
	};
	@JavascriptInterface
	public boolean getBluetooth(){
		BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		if (bluetoothAdapter != null) {
			return bluetoothAdapter.isEnabled();
		}
		return false;
	};

	@JavascriptInterface
	public int getScreenLevel(){
		return HardwareSettingsUtil.GetScreenLevel();
	};
	@JavascriptInterface
	public int getLockTimeout(){
		return HardwareSettingsUtil.getScreenLockTimeout();
	};

	@JavascriptInterface
	public String getBatteryLevel(){
		return MyService.BatLevel;
	};
	@JavascriptInterface
	public String getBatteryCapacity(){
		return String.valueOf(MyService.batteryCapacity);
	};

	@JavascriptInterface
	public String getBatteryVolt(){
		return String.valueOf(MyService.volt);
	};
	@JavascriptInterface
	public String getBatteryTemp(){
		return String.valueOf(MyService.temp);
	};

	@JavascriptInterface
	public String getBatteryHealth(){
		return MyService.healthStr;
	};
	@JavascriptInterface
	public String getBatteryLastCharged(){
		// LastChargedTime holds epoch milliseconds and is rewritten on every battery broadcast
		// while plugged in, so this measures time since power was last seen.
		String lastChargedTime = ApplicationData.Load_pref(this.context,"LastChargedTime");
		int minutes=0;
		int hours=0;
		String stringRet="";
		if(lastChargedTime.length()>0){
			Date currentDate = new Date();
			long diffLong = currentDate.getTime()-Long.parseLong(lastChargedTime);
			// Whole hours win over minutes. For example, 5,400,000 ms gives 1 hour and returns "1
			// hours", while 1,800,000 ms gives 0 hours, so minutes become 30 and "30 minutes" is
			// returned. An empty stored value returns the empty string.
			hours =(int)(diffLong/(1000*60*60));
			if(hours==0)
			{
				minutes = (int)(diffLong/(1000*60));
				stringRet = minutes + " minutes";
			}
			else
				stringRet = hours + " hours";
		}
		return stringRet;
	};

	//Returns the average number of seconds per one percent of battery drop since the last charge
	@JavascriptInterface
	public String getBatteryEstimatedTimeToWork(){

		String lastChargedTime = ApplicationData.Load_pref(this.context,"LastChargedTime");
		String lastChargedLevel = ApplicationData.Load_pref(this.context,"LastChargedLevel");

		if(lastChargedTime.length()>0){
			Date currentDate = new Date();
			long diffLong = currentDate.getTime()-Long.parseLong(lastChargedTime);
			// While charging, the saved level is written from the same broadcast as BatLevel, so
			// the difference is zero and the empty string comes back.
			int diffInBatLevel = Integer.parseInt(lastChargedLevel) - Integer.parseInt(MyService.BatLevel);
			if(diffInBatLevel>0) {
				int diffInSec =(int)((diffLong)/1000); //time in seconds
				// Example: charged at 100, now at 90, one hour ago gives 3600 / 10 = 360.0 seconds
				// per percent.
				double secForOnePourcent = (double) diffInSec/diffInBatLevel;
				return ""+secForOnePourcent;
			}
			else
				return "";
		}
		return "";
	};

	@JavascriptInterface
	public String getIsChanrging(){

		return String.valueOf(MyService.isCharged);
	};
	@JavascriptInterface
	public void OpenPowerUsage(){
		Intent intent = new Intent(Intent.ACTION_POWER_USAGE_SUMMARY);
		context.startActivity(intent);
	};

	@JavascriptInterface
	public void setNotfStat(String status)
	{
		SettingsOnFile settingsOnFile = new SettingsOnFile();
		// The choice is written before acting on it. "1" turns the service on and any other value
		// turns it off.
		settingsOnFile.WriteToFile(status,"noftStat.txt",this.context);
		if(status.equals("1")) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				context.startAlarmMngr();
			} else
				context.startServiceThread();
		}
		else {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				context.CancelAlarmService();
			}
			context.stopService(context.serviceIntent);
		}
	};

	@JavascriptInterface
	public String getPackName(){
		return context.getPackageName();
	};

	@JavascriptInterface
	public void openMarket(String packname) {
		try {
			// The market scheme opens the store app; when no activity handles it, the web store
			// address is opened instead.
			Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packname));
			context.startActivity(i);
		} catch (ActivityNotFoundException anfe) {
			Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + packname));
			context.startActivity(i);
		}
	}

	@JavascriptInterface
	public void StartIntIfLoaded(){
		// Bridge methods run off the UI thread, so the WebView calls are posted to it.
		context.runOnUiThread(new Runnable()
		{
			public void run()
			{
				// With an ad ready the wait page loads; otherwise the battery page loads directly.
				if(context.admobInterstital.CheckIfLoaded() == true){
					webView.loadUrl(context.waitingUrl);
				}
				else {
					webView.loadUrl(context.curUrl);
				}
			}
    	});
	};

	@JavascriptInterface
	public void startIntAfterWaiting(){
		try{
			context.runOnUiThread(new Runnable()
			{
				public void run()
				{
					// ShowAd does nothing when no ad is held, so the battery page still loads.
					context.admobInterstital.ShowAd(context);
					webView.loadUrl(context.curUrl);
				}
			});
		}
		catch (Exception e){}
	};
	@JavascriptInterface
	public void CloseAct(){
		try{
			context.finish();
		}
		catch (Exception e){}
	};

}
