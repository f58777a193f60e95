// Stand-in for AppLovin's ad SDK (an ad service, not rebuilt here).
package com.applovin.sdk;

public interface AppLovinAdClickListener {
    void adClicked(AppLovinAd ad);
}
