/*
 * Bridges an AdMob mediation custom interstitial to AppLovin. requestInterstitialAd creates an
 * AppLovin SDK instance from the server parameter, loads one interstitial and caches it.
 * showInterstitial then renders that cached ad in a dialog. AppLovin load, display and click
 * callbacks are turned into calls on the AdMob listener saved during the request, so
 * showInterstitial relies on an earlier request for its SDK, activity, listener and ad.
 */
package com.privotec.publishingsdk.admob;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.applovin.adview.AppLovinInterstitialAd;
import com.applovin.adview.AppLovinInterstitialAdDialog;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkSettings;
import com.google.android.gms.ads.mediation.MediationAdRequest;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitial;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitialListener;

public class AdMobMediationInterEvent implements CustomEventInterstitial {
	
	private CustomEventInterstitialListener mListener;
	private Activity mActivity;
	private AppLovinSdk mSdk;
	private AppLovinAd mCachedAd;

	@Override
	public void requestInterstitialAd(Context context, CustomEventInterstitialListener listener, String serverParameter, MediationAdRequest mediationAdRequest, Bundle bundle) {
		// The cast throws ClassCastException if the mediation layer passes a context that is not
		// an Activity; the activity is kept because showInterstitial builds its dialog with it.
		mActivity = (Activity) context;
	    mListener = listener;

		AppLovinSdkSettings _sdkSettings = new AppLovinSdkSettings();
		_sdkSettings.setVerboseLogging(true);
		// The server parameter set for this custom event is used as the AppLovin SDK key.
		mSdk = AppLovinSdk.getInstance(serverParameter, _sdkSettings, mActivity);
        mSdk.getAdService().loadNextAd(AppLovinAdSize.INTERSTITIAL, new AppLovinAdLoadListener()
        {
            @Override
            public void adReceived(final AppLovinAd ad)
            {
            	mCachedAd = ad;
				mListener.onAdLoaded();
            }
			
			@Override
            public void failedToReceiveAd(final int errorCode)
            {
				// The AppLovin error code is not passed on; AdMob always receives 0 here.
				mListener.onAdFailedToLoad(0);
            }
        });				
	}
	
	@Override
	public void onDestroy() {
	}
	
	@Override
	public void onPause() {
	}
	
	@Override
	public void onResume() {
	}
	
	@Override
	public void showInterstitial() {
	    final AppLovinInterstitialAdDialog _adDialog = AppLovinInterstitialAd.create(mSdk, mActivity);
	    
	    _adDialog.setAdDisplayListener(new AppLovinAdDisplayListener()
	        {
	            @Override
	            public void adHidden(final AppLovinAd appLovinAd)
	            {
					mListener.onAdClosed();
	            }
	            
	            @Override
	            public void adDisplayed(final AppLovinAd appLovinAd)
	            {
	                mListener.onAdOpened();
	            }
	        });
	    _adDialog.setAdClickListener(new AppLovinAdClickListener()
	        {
	            @Override
	            public void adClicked(final AppLovinAd appLovinAd)
	            {
					// One AppLovin click is reported to AdMob both as a click and as the user
					// leaving the app.
					mListener.onAdClicked();
					mListener.onAdLeftApplication();
	            }
	        });
	    
		// Shows the ad cached by the last successful load in requestInterstitialAd.
		_adDialog.showAndRender(mCachedAd);
	}
	
}
