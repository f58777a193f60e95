/*
 * Receives per-location events: loaded with its attributes, failed with an SDK error, and shown,
 * show failed or closed with attributes, plus a signal that the configuration loaded.
 */
package com.privotec.publishingsdk.services;

import com.privotec.publishingsdk.core.PublishingSDKErrors;

public interface LocationMgrDelegate {
	void onLocationLoaded(String location, long loadedAdAttributes);

	void onLocationFailed(String location, PublishingSDKErrors psdkError);

	void onShown(String location, long attributes);

	void onShowFailed(String location, long attributes);

	void onClosed(String location, long attributes);

	void onConfigurationLoaded();
}
