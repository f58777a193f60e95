// Stand-in for AppLovin's ad SDK (an ad service, not rebuilt here): one SDK object per key.
package com.applovin.sdk;

import android.content.Context;
import android.util.Log;

public class AppLovinSdk {
    private final AppLovinAdService mAdService;

    private AppLovinSdk(String sdkKey) {
        mAdService = new AppLovinAdService(sdkKey);
    }

    public static AppLovinSdk getInstance(String sdkKey, AppLovinSdkSettings settings, Context context) {
        Log.i("AppLovinSdk", "getInstance " + sdkKey);
        return new AppLovinSdk(sdkKey);
    }

    public AppLovinAdService getAdService() {
        return mAdService;
    }
}
