// Stand-in for AppsFlyer's tracking SDK (the served versions lack these static calls): each call
// is logged with its arguments under the tag AppsFlyerLib, nothing is sent.
package com.appsflyer;

import android.content.Context;
import android.util.Log;

public class AppsFlyerLib {
    private static final String TAG = "AppsFlyerLib";

    public static void setAppsFlyerKey(String key) {
        Log.i(TAG, "setAppsFlyerKey " + key);
    }

    public static void sendTracking(Context context) {
        Log.i(TAG, "sendTracking");
    }

    public static void sendTrackingWithEvent(Context context, String eventName, String eventValue) {
        Log.i(TAG, "sendTrackingWithEvent " + eventName + " " + eventValue);
    }

    public static void setCurrencyCode(String currencyCode) {
        Log.i(TAG, "setCurrencyCode " + currencyCode);
    }
}
