// Stand-in for AppLovin's ad SDK (an ad service, not rebuilt here): a load gives a new ad when the SDK key
// is not empty, and fails otherwise.
package com.applovin.sdk;

import android.util.Log;

public class AppLovinAdService {
    private final String mSdkKey;

    AppLovinAdService(String sdkKey) {
        mSdkKey = sdkKey;
    }

    public void loadNextAd(AppLovinAdSize size, AppLovinAdLoadListener listener) {
        Log.i("AppLovinAdService", "loadNextAd " + mSdkKey);
        if (mSdkKey != null && !mSdkKey.isEmpty()) {
            listener.adReceived(new AppLovinAd());
        } else {
            listener.failedToReceiveAd(-1);
        }
    }
}
