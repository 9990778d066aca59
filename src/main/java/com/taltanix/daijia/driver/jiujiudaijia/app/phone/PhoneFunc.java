/*
 * Static checks of device location and Wi-Fi capability; each returns false when the system
 * service is unavailable.
 */
package com.taltanix.daijia.driver.jiujiudaijia.app.phone;

import android.content.Context;
import android.location.LocationManager;
import android.net.wifi.WifiManager;

/**
 * 手机功能检测
 */
public class PhoneFunc {

    /**
     * True if the device has a GPS provider at all, even when it is switched off.
     */
    public static boolean hasGps(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return lm != null && lm.getAllProviders().contains(LocationManager.GPS_PROVIDER);
    }

    /**
     * True only if GPS exists and is currently switched on in settings.
     */
    public static boolean isGPSEnable(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return lm != null && lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    public static boolean checkWifi(Context context) {
        // Fetches WifiManager through the application context, so no Activity is held by the
        // service.
        WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return wm != null && wm.isWifiEnabled();
    }
}
