// Stand-in for Google's AdMob SDK (an ad service that needs Google Play services and Google's ad server):
// what a banner reports.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
