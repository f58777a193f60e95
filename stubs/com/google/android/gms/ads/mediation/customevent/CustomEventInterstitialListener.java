// Stand-in for Google's AdMob SDK (an ad service that needs Google Play services and Google's ad server):
// what a custom event reports back to AdMob.
package com.google.android.gms.ads.mediation.customevent;

public interface CustomEventInterstitialListener {
    void onAdLoaded();

    void onAdFailedToLoad(int errorCode);

    void onAdOpened();

    void onAdClicked();

    void onAdLeftApplication();

    void onAdClosed();
}
