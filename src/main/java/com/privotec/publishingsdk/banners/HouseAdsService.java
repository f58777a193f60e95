package com.privotec.publishingsdk.banners;

import android.graphics.Color;
import android.view.View;

/**
 * The publisher's own banner, last in the waterfall: a plain placeholder view of the banner's
 * height, ready once loadAd has run.
 */
public class HouseAdsService extends AdsService {
	private View mView;

	public HouseAdsService(String store, String orientation, boolean useSmartBanners) {
	}

	public void loadAd() {
		if (mView == null) {
			mView = new View(mAppInfo.getActivity());
			mView.setBackgroundColor(Color.GREEN);
		}
	}

	@Override
	public void requestNewAd() {
		if (isReady()) {
			mDelegate.onBannerReady(this);
		} else {
			mDelegate.onBannerFailed(this);
		}
	}

	@Override
	public boolean isReady() {
		return mView != null;
	}

	/**
	 * Returns false when houseAdsMode is "disable".
	 */
	@Override
	public boolean show() {
		String houseAdsMode = mBannersConfiguration.getString("houseAdsMode");
		if (!isReady() || "disable".equalsIgnoreCase(houseAdsMode)) {
			return false;
		}
		showView(mView);
		return true;
	}

	@Override
	public void hide() {
		if (mView != null) {
			hideView(mView);
		}
	}

	@Override
	public String getName() {
		return "HouseAds";
	}
}
