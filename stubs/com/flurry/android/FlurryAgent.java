// Stand-in for Flurry's analytics SDK (the served versions lack the calls this code makes): each
// call is logged with its arguments under the tag FlurryAgent, nothing is sent.
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class FlurryAgent {
    private static final String TAG = "FlurryAgent";

    public static void init(Context context, String apiKey) {
        Log.i(TAG, "init " + apiKey);
    }

    public static void onStartSession(Context context, String apiKey) {
        Log.i(TAG, "onStartSession " + apiKey);
    }

    public static void onEndSession(Context context) {
        Log.i(TAG, "onEndSession");
    }

    public static void setCaptureUncaughtExceptions(boolean capture) {
        Log.i(TAG, "setCaptureUncaughtExceptions " + capture);
    }

    public static void logEvent(String eventName, Map<String, String> params, boolean timed) {
        Log.i(TAG, "logEvent " + eventName + " " + params + " timed " + timed);
    }

    public static void logEvent(String eventName, boolean timed) {
        Log.i(TAG, "logEvent " + eventName + " timed " + timed);
    }

    public static void endTimedEvent(String eventName, Map<String, String> params) {
        Log.i(TAG, "endTimedEvent " + eventName + " " + params);
    }
}
