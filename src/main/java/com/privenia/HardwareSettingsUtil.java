/*
 * Answers questions about the device's current state (Wi-Fi, mobile data, GPS, screen brightness
 * and screen-off timeout) by asking a system service or reading a Settings.System value through
 * the shared static context. Every method dereferences that context, so it must be assigned before
 * the first call, or a NullPointerException follows. No result is cached, so each call reads the
 * state at that moment.
 */
package com.privenia;

import android.content.Context;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;

/**
 * Reads the device's state through the static context that MainActivity sets.
 */
public final class HardwareSettingsUtil {

    public static Context context;

    public static boolean IsWifiOn() {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return wifiManager.isWifiEnabled();
    }

    public static boolean IsDataNetworkOn() {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getNetworkInfo gives null on a device with no mobile network, and the null check turns
        // that into false. A mobile network that exists but is not connected also gives false.
        NetworkInfo mobile = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        return mobile != null && mobile.isConnected();
    }

    public static boolean IsGPSOn() {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * The screen brightness, 0 to 255.
     */
    public static int GetScreenLevel() {
        // If the setting cannot be read, the fallback 0 is returned, which looks the same as the
        // lowest brightness.
        return Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 0);
    }

    /**
     * The time in milliseconds before the screen turns off and locks.
     */
    public static int getScreenLockTimeout() {
        return Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 0);
    }
}
