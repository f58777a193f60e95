// Stand-in for AppLovin's ad SDK (an ad service, not rebuilt here).
package com.applovin.sdk;

public interface AppLovinAdLoadListener {
    void adReceived(AppLovinAd ad);

    void failedToReceiveAd(int errorCode);
}
