package com.privotec.publishingsdk.banners;

import android.util.Log;
import android.view.ViewGroup;

import com.privotec.publishingsdk.core.PublishingSDKAppInfo;

/**
 * A provider whose adapter, an AdsService taking the same constructor arguments, is loaded by class
 * name. Without the adapter it is never ready and every request fails, so the waterfall goes on.
 */
public class RealAdsService extends AdsService {
	private static final String TAG = RealAdsService.class.getSimpleName();

	private AdsService mAdapter;
	private String mName;

	public RealAdsService(boolean[] connectivity, String adKey, String className, String name, String orientation) {
		mName = name;
		try {
			mAdapter = (AdsService) Class.forName(className)
					.getConstructor(boolean[].class, String.class, String.class, String.class, String.class)
					.newInstance(connectivity, adKey, className, name, orientation);
		} catch (ReflectiveOperationException | ClassCastException e) {
			Log.e(TAG, name + ": no adapter " + className + ": " + e);
		}
	}

	@Override
	public void initialize(final BannersInternalDelegate delegate, BannersConfiguration bannersConfiguration,
			PublishingSDKAppInfo appInfo, BlockingView blockingView, ViewGroup layout) {
		super.initialize(delegate, bannersConfiguration, appInfo, blockingView, layout);
		if (mAdapter != null) {
			// The waterfall knows this service, not the adapter, so the adapter's reports name it.
			mAdapter.initialize(new BannersInternalDelegate() {
				@Override
				public void onBannerReady(AdsService adsService) {
					delegate.onBannerReady(RealAdsService.this);
				}

				@Override
				public void onBannerFailed(AdsService adsService) {
					delegate.onBannerFailed(RealAdsService.this);
				}
			}, bannersConfiguration, appInfo, blockingView, layout);
		}
	}

	@Override
	public void requestNewAd() {
		if (mAdapter != null) {
			mAdapter.requestNewAd();
		} else {
			mDelegate.onBannerFailed(this);
		}
	}

	@Override
	public boolean isReady() {
		return mAdapter != null && mAdapter.isReady();
	}

	@Override
	public boolean show() {
		return mAdapter != null && mAdapter.show();
	}

	@Override
	public void hide() {
		if (mAdapter != null) {
			mAdapter.hide();
		}
	}

	@Override
	public String getName() {
		return mName;
	}

	@Override
	public void reloadConfiguration() {
		if (mAdapter != null) {
			mAdapter.reloadConfiguration();
		}
	}
}
