// Stand-in for AppLovin's ad SDK (an ad service, not rebuilt here): settings are logged.
package com.applovin.sdk;

import android.util.Log;

public class AppLovinSdkSettings {
    public void setVerboseLogging(boolean verboseLogging) {
        Log.i("AppLovinSdkSettings", "setVerboseLogging " + verboseLogging);
    }
}
