/*
 * Receives rewarded-ad events: ready or not, showing, closed, and whether to reward.
 */
package com.privotec.publishingsdk.services;

public interface RewardedAdsDelegate {
	void adIsReady();

	void adIsNotReady();

	void adWillShow();

	void adDidClose();

	void adShouldReward();

	void adShouldNotReward();
}
