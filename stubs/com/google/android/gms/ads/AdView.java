// Stand-in for Google's AdMob SDK (an ad service that needs Google Play services and Google's ad server):
// the banner is a solid blue placeholder; a load succeeds when an ad unit id is set and fails
// (error 0) when not.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    private static final String TAG = "AdView";
    private AdSize mAdSize;
    private String mAdUnitId;
    private AdListener mAdListener;

    public AdView(Context context) {
        super(context);
        setBackgroundColor(Color.BLUE);
    }

    public void setAdSize(AdSize adSize) {
        mAdSize = adSize;
    }

    public void setAdUnitId(String adUnitId) {
        mAdUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        mAdListener = adListener;
    }

    public void loadAd(AdRequest request) {
        Log.i(TAG, "loadAd " + mAdUnitId + " " + mAdSize);
        if (mAdUnitId != null && !mAdUnitId.isEmpty()) {
            mAdListener.onAdLoaded();
        } else {
            mAdListener.onAdFailedToLoad(0);
        }
    }
}
