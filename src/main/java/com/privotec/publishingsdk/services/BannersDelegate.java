/*
 * Receives banner events: shown, hidden, failed and configuration updated.
 */
package com.privotec.publishingsdk.services;

public interface BannersDelegate {
	void onBannerShown();

	void onBannerHidden();

	void onBannerFailed();

	void onBannerConfigurationUpdate();
}
