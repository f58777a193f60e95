package com.privotec.publishingsdk.banners;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

/**
 * A plain view behind the banner that keeps touches off the game there; shown with the banner when
 * the configuration's showBlockingAdsView is true.
 */
public class BlockingView {
	private View mView;
	private ViewGroup mLayout;
	private boolean mShowBlockingAdsView;

	public BlockingView(Activity activity, ViewGroup layout, String orientation, boolean useSmartBanners) {
		mLayout = layout;
		mView = new View(activity);
		mView.setBackgroundColor(Color.BLACK);
		mView.setClickable(true);
	}

	public void configureView(BannersConfiguration bannersConfiguration) {
		mShowBlockingAdsView = bannersConfiguration.getBool("showBlockingAdsView", false);
	}

	public boolean showBlockingAdsView() {
		return mShowBlockingAdsView;
	}

	void show(ViewGroup.LayoutParams params) {
		if (mShowBlockingAdsView && mView.getParent() == null) {
			mLayout.addView(mView, params);
		}
	}

	void hide() {
		mLayout.removeView(mView);
	}
}
