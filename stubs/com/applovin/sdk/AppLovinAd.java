// Stand-in for AppLovin's ad SDK (an ad service, not rebuilt here): one loaded ad.
package com.applovin.sdk;

public class AppLovinAd {
}
