/*
 * Checks the relays that forward SDK events to Unity: each banner, location and rewarded-ad
 * callback must log its UnitySendMessage line under the UnityPlayer tag, and location events carry
 * a JSON argument with the location and either attributes or the error's name. A second test
 * drives the AdMob interstitial custom event through load, show, click and dismiss, then a request
 * with an empty key, recording each listener call through a dynamic proxy.
 */
package com.privotec.publishingsdk.unity;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.view.ViewGroup;

import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitialListener;
import com.privotec.publishingsdk.SdkTestCase;
import com.privotec.publishingsdk.admob.AdMobMediationInterEvent;
import com.privotec.publishingsdk.core.PublishingSDKErrors;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

public class UnityRelaysTest extends SdkTestCase {

    @Test
    public void relaysSendTheirMessagesToPsdkEventSystem() {
        // Drops the launch messages so the list holds only the relays' output.
        ShadowLog.clear();
        UnityBannersDelegate banners = new UnityBannersDelegate();
        banners.onBannerShown();
        banners.onBannerHidden();
        banners.onBannerFailed();
        banners.onBannerConfigurationUpdate();
        UnityLocationMgrDelegate location = new UnityLocationMgrDelegate();
        location.onLocationLoaded("main", 3);
        location.onLocationFailed("main", PublishingSDKErrors.PSDK_ERROR_NO_FILL);
        location.onShown("main", 1);
        location.onShowFailed("main", 2);
        location.onClosed("main", 4);
        location.onConfigurationLoaded();
        UnityRewardedAdsDelegate rewarded = new UnityRewardedAdsDelegate();
        rewarded.adIsReady();
        rewarded.adIsNotReady();
        rewarded.adWillShow();
        rewarded.adDidClose();
        rewarded.adShouldReward();
        rewarded.adShouldNotReward();
        // Every location message starts its JSON this way; the rest carries attributes or the
        // error's name.
        String main = "({ \"location\":\"main\", ";
        assertEquals(Arrays.asList(UNITY + "onBannerShown()", UNITY + "onBannerHidden()", UNITY + "onBannerFailed()",
                UNITY + "onBannerConfigurationUpdate()",
                UNITY + "OnLocationLoaded" + main + "\"attributes\":3})",
                UNITY + "OnLocationFailed" + main + "\"psdkError\":\"PSDK_ERROR_NO_FILL\"})",
                UNITY + "OnShown" + main + "\"attributes\":1})", UNITY + "onShowFailed" + main + "\"attributes\":2})",
                UNITY + "OnClosed" + main + "\"attributes\":4})", UNITY + "OnConfigurationLoaded()",
                UNITY + "OnRewardedAdIsReady()", UNITY + "OnRewardedAdIsNotReady()", UNITY + "OnRewardedAdWillShow()",
                UNITY + "OnRewardedAdDidClose()", UNITY + "OnRewardedAdShouldReward()",
                UNITY + "OnRewardedAdShouldNotReward()"), logs("UnityPlayer"));
    }

    @Test
    public void interstitialReportsLoadOpenClickAndCloseToAdMob() {
        final List<String> heard = new ArrayList<>();
        CustomEventInterstitialListener listener = (CustomEventInterstitialListener) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[] { CustomEventInterstitialListener.class },
                (proxy, method, args) -> heard.add(method.getName() + (args == null ? "" : Arrays.toString(args))));
        AdMobMediationInterEvent interstitial = new AdMobMediationInterEvent();
        // A non-empty key gives onAdLoaded.
        interstitial.requestInterstitialAd(activity, listener, "SDK-KEY", null, null);
        interstitial.showInterstitial();
        // The latest dialog is the interstitial's; clicking its content's view reports onAdClicked
        // and then onAdLeftApplication.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0).performClick();
        dialog.dismiss();
        // Dialog delivers its dismiss callback through a posted message, so the looper must run
        // before onAdClosed is heard.
        idle();
        // An empty key fails the load with code 0.
        new AdMobMediationInterEvent().requestInterstitialAd(activity, listener, "", null, null);
        assertEquals(Arrays.asList("onAdLoaded", "onAdOpened", "onAdClicked", "onAdLeftApplication", "onAdClosed",
                "onAdFailedToLoad[0]"), heard);
    }
}
