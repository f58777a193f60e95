// Stand-in for AppLovin's ad SDK (an ad service, not rebuilt here): the interstitial is a plain Dialog holding
// one solid placeholder view; a click on it reports adClicked, dismissing it adHidden.
package com.applovin.adview;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.util.Log;
import android.view.View;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;

public class AppLovinInterstitialAdDialog {
    private final Dialog mDialog;
    private final View mAdView;
    private AppLovinAdDisplayListener mDisplayListener;
    private AppLovinAdClickListener mClickListener;

    AppLovinInterstitialAdDialog(Context context) {
        mDialog = new Dialog(context);
        mAdView = new View(context);
        // The ad given to showAndRender is never drawn in this stub: the dialog only shows this
        // solid view, whereas AppLovin's SDK renders the ad's content.
        mAdView.setBackgroundColor(Color.MAGENTA);
        mDialog.setContentView(mAdView);
    }

    public void setAdDisplayListener(AppLovinAdDisplayListener listener) {
        mDisplayListener = listener;
    }

    public void setAdClickListener(AppLovinAdClickListener listener) {
        mClickListener = listener;
    }

    public void showAndRender(final AppLovinAd ad) {
        Log.i("AppLovinInterstitialAdDialog", "showAndRender");
        mAdView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mClickListener != null) mClickListener.adClicked(ad);
            }
        });
        mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (mDisplayListener != null) mDisplayListener.adHidden(ad);
            }
        });
        mDialog.show();
        if (mDisplayListener != null) mDisplayListener.adDisplayed(ad);
    }
}
