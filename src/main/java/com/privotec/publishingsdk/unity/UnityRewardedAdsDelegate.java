/*
 * Maps each rewarded-ad callback from the SDK onto a Unity message with no payload, named
 * OnRewardedAd followed by the event, and sends it to the default listener in UnityUtils. The
 * reward outcome arrives as its own message, separate from the close event.
 */
package com.privotec.publishingsdk.unity;

import android.util.Log;

import com.privotec.publishingsdk.services.RewardedAdsDelegate;

public class UnityRewardedAdsDelegate implements RewardedAdsDelegate
{
    private static final String TAG = "UnityRewardedAdsDelegate";

    @Override
    public void adIsReady()
    {
        Log.d(TAG, "adIsReady ");

        UnityUtils.psdkUnitySendMessage("OnRewardedAdIsReady", "");
    }

    @Override
    public void adIsNotReady()
    {
        Log.d(TAG, "adIsNotReady ");

        UnityUtils.psdkUnitySendMessage("OnRewardedAdIsNotReady", "");
    }

    @Override
    public void adWillShow()
    {
        Log.d(TAG, "adWillShow ");

        UnityUtils.psdkUnitySendMessage("OnRewardedAdWillShow", "");
    }

    @Override
    public void adDidClose()
    {
        Log.d(TAG, "adDidClose ");

        UnityUtils.psdkUnitySendMessage("OnRewardedAdDidClose", "");
    }

    @Override
    public void adShouldReward()
    {
        Log.d(TAG, "adShouldReward ");

        // This is sent as a separate message from adDidClose, so the Unity side gets the reward
        // decision independently of when the ad closes.
        UnityUtils.psdkUnitySendMessage("OnRewardedAdShouldReward", "");
    }

    @Override
    public void adShouldNotReward()
    {
        Log.d(TAG, "adShouldNotReward ");

        UnityUtils.psdkUnitySendMessage("OnRewardedAdShouldNotReward", "");
    }
}
