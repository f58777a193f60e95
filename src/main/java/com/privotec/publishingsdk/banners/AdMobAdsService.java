/*
 * Provides an AdMob banner as one provider of the waterfall. A request fails at once while the
 * shared connectivity flag is off. Otherwise it builds the AdView on first use and loads an ad,
 * and the listener reports the result to the delegate. show and hide move the view through the
 * base class's layout helpers.
 */
package com.privotec.publishingsdk.banners;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

/**
 * An AdMob banner; a smart banner when useSmartBanners is set.
 */
public class AdMobAdsService extends AdsService {
	/**
	 * Only element 0 is read. The array is held by reference, so a change made to it by its
	 * creator shows up on the next request.
	 */
	private boolean[] mConnectivity;
	private String mAdKey;
	private String mName;
	private AdView mAdView;
	private boolean mReady;

	public AdMobAdsService(boolean[] connectivity, String adKey, String name, String orientation) {
		mConnectivity = connectivity;
		mAdKey = adKey;
		mName = name;
	}

	@Override
	public void requestNewAd() {
		if (!mConnectivity[0]) {
			mDelegate.onBannerFailed(this);
			return;
		}
		if (mAdView == null) {
			mAdView = new AdView(mAppInfo.getActivity());
			// The size is chosen only when the view is first made, so a later change to
			// useSmartBanners does not resize it.
			mAdView.setAdSize(mBannersConfiguration.getBool("useSmartBanners", false) ? AdSize.SMART_BANNER : AdSize.BANNER);
			mAdView.setAdUnitId(mAdKey);
			mAdView.setAdListener(new AdListener() {
				@Override
				public void onAdLoaded() {
					mReady = true;
					mDelegate.onBannerReady(AdMobAdsService.this);
				}

				@Override
				public void onAdFailedToLoad(int errorCode) {
					mDelegate.onBannerFailed(AdMobAdsService.this);
				}
			});
		}
		mAdView.loadAd(new AdRequest.Builder().build());
	}

	@Override
	public boolean isReady() {
		return mReady;
	}

	@Override
	public boolean show() {
		showView(mAdView);
		return true;
	}

	@Override
	public void hide() {
		hideView(mAdView);
	}

	@Override
	public String getName() {
		return mName;
	}
}
