/*
 * Reports whether Wi-Fi and mobile data are switched on, through the application's system
 * services, answering false when a service is missing.
 */
package com.pridato.framework.utilcode.util;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

public final class NetworkUtils {
    public static boolean getWifiEnabled() {
        WifiManager wm = (WifiManager) Utils.getApp().getSystemService(Context.WIFI_SERVICE);
        return wm != null && wm.isWifiEnabled();
    }

    /** false when it can't tell (no telephony, no permission). */
    public static boolean getMobileDataEnabled() {
        try {
            TelephonyManager tm = (TelephonyManager) Utils.getApp().getSystemService(Context.TELEPHONY_SERVICE);
            // isDataEnabled can throw a SecurityException without phone-state permission; the
            // catch turns that into false.
            return tm != null && tm.isDataEnabled();
        } catch (RuntimeException e) {
            return false;
        }
    }
}
