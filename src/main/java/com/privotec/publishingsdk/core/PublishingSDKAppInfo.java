/*
 * Wraps the host activity and derives from it the absolute path of the cache folder and the
 * package name, which serves as the app id.
 */
package com.privotec.publishingsdk.core;

import android.app.Activity;

public class PublishingSDKAppInfo {
	private Activity mActivity;

	public PublishingSDKAppInfo(Activity activity) {
		mActivity = activity;
	}

	public Activity getActivity() {
		return mActivity;
	}

	public String getCacheDir() {
		return mActivity.getCacheDir().getAbsolutePath();
	}

	public String getAppId() {
		return mActivity.getPackageName();
	}
}
