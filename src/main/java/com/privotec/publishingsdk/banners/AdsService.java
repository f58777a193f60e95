package com.privotec.publishingsdk.banners;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.privotec.publishingsdk.core.Analytics;
import com.privotec.publishingsdk.core.PublishingSDKAppInfo;
import com.privotec.publishingsdk.core.ServiceManager;

import java.util.Collections;

/**
 * One banner provider of the waterfall. A request ends in the delegate's onBannerReady or
 * onBannerFailed; show puts the banner in the layout, hide takes it out.
 */
public abstract class AdsService {
	protected BannersInternalDelegate mDelegate;
	protected BannersConfiguration mBannersConfiguration;
	protected PublishingSDKAppInfo mAppInfo;
	protected BlockingView mBlockingView;
	protected ViewGroup mLayout;

	public void initialize(BannersInternalDelegate delegate, BannersConfiguration bannersConfiguration,
			PublishingSDKAppInfo appInfo, BlockingView blockingView, ViewGroup layout) {
		mDelegate = delegate;
		mBannersConfiguration = bannersConfiguration;
		mAppInfo = appInfo;
		mBlockingView = blockingView;
		mLayout = layout;
	}

	public abstract void requestNewAd();

	public abstract boolean isReady();

	public abstract boolean show();

	public abstract void hide();

	public abstract String getName();

	public BlockingView getBlockingView() {
		return mBlockingView;
	}

	public void reloadConfiguration() {
	}

	public void logAnalytics(String event) {
		Analytics analytics = ServiceManager.instance().getAnalytics();
		if (analytics != null) {
			analytics.logEvent(event, Collections.singletonMap("Provider", getName()), false);
		}
	}

	/**
	 * Puts the banner view, with the blocking view behind it, at the top or bottom of the layout,
	 * as high as the banner.
	 */
	protected void showView(View view) {
		float density = mAppInfo.getActivity().getResources().getDisplayMetrics().density;
		int height = (int) (ServiceManager.instance().getBanners().getAdHeight() * density);
		int gravity = mBannersConfiguration.getBool("showAdsAtTop", false) ? Gravity.TOP : Gravity.BOTTOM;
		mBlockingView.show(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height, gravity));
		if (view.getParent() == null) {
			mLayout.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height, gravity));
		}
	}

	protected void hideView(View view) {
		mLayout.removeView(view);
		mBlockingView.hide();
	}
}
