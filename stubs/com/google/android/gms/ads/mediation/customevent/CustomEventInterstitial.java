// Stand-in for Google's AdMob SDK (an ad service that needs Google Play services and Google's ad server):
// an interstitial custom event, as AdMob drives it.
package com.google.android.gms.ads.mediation.customevent;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.ads.mediation.MediationAdRequest;

public interface CustomEventInterstitial {
    void requestInterstitialAd(Context context, CustomEventInterstitialListener listener, String serverParameter,
            MediationAdRequest mediationAdRequest, Bundle customEventExtras);

    void showInterstitial();

    void onDestroy();

    void onPause();

    void onResume();
}
