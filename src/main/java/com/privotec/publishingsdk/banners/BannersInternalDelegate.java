package com.privotec.publishingsdk.banners;

/**
 * What an ads service reports to the waterfall after a request.
 */
public interface BannersInternalDelegate {
	void onBannerReady(AdsService adsService);

	void onBannerFailed(AdsService adsService);
}
