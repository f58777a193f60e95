/*
 * Runs the SDK through a game session on a Robolectric activity, with HTTP sent through a local
 * server built from stubs/config.json. The server is made the proxy first, so every request the
 * SDK makes from setup on goes to it. Then come the activity, the SDK setup, a connectivity
 * broadcast and a resume, followed by analytics and purchase events, banner show and hide, and an
 * interstitial. The test ends by pausing, pressing back, stopping and destroying the activity.
 * settle runs between steps so that work the background threads post to the main looper runs in
 * order.
 */
package com.privotec.publishing.example;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.util.Log;

import com.example.publisher.PublisherServer;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitialListener;
import com.privotec.publishing.ttunity.TTUnityPlayerNativeActivity;
import com.privotec.publishingsdk.admob.AdMobMediationInterEvent;
import com.privotec.publishingsdk.core.ServiceManager;
import com.privotec.publishingsdk.unity.UnityBannersDelegate;

import java.nio.file.Paths;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * Does what the game's Unity scripts do with the SDK, on a device simulated by Robolectric, with
 * the publisher's server stand-in behind the code's fixed addresses. Run it with
 * mvn -B test -Dtest=UnityHostExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {
    /**
     * All three service sections are present, so getAnalytics, getAppsFlyer and getBanners below
     * return services rather than null. The banners map is passed as a whole to BannersImpl.
     */
    private static final String CONFIG = "{ \"store\": \"google\", \"language\": \"en\", \"orientation\": \"portrait\","
            + " \"logLevel\": 3,"
            + " \"analytics\": { \"flurryKey\": \"FLURRY-KEY\", \"enableFlurryCrashReports\": true },"
            + " \"appsFlyer\": { \"appsFlyerKey\": \"AF-KEY\", \"enablePurchaseTracking\": true },"
            + " \"banners\": { \"adDisplayTime\": 30, \"bannersProviders\":"
            + " [ { \"provider\": \"admob\", \"adKey\": \"ca-app-pub-0000000000000000/1111111111\" } ] } }";

    @Test
    public void runsTheGame() throws Exception {
        // Sends android.util.Log output, including LoggingListener's lines and the SDK's error
        // logs, to the console.
        ShadowLog.stream = System.out;
        PublisherServer server = new PublisherServer(Paths.get("stubs/config.json"));
        server.useAsHttpProxy();

        // setup() moves the activity through create, start and resume before the SDK is set up.
        // That matters because setup looks up the activity's content view for the banners.
        ActivityController<TTUnityPlayerNativeActivity> controller =
                Robolectric.buildActivity(TTUnityPlayerNativeActivity.class).setup();
        TTUnityPlayerNativeActivity activity = controller.get();

        ServiceManager psdk = ServiceManager.setup(activity, CONFIG, new UnityBannersDelegate());
        // Sends a connectivity change to any receiver registered for it, as the system would do
        // when the network comes up.
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        psdk.getAppLifeCycleMgr().onResume();
        // The 1500 ms give threads started by setup and resume time to finish and to post their
        // results.
        settle(1500);

        psdk.getAnalytics().logEvent("Level Start", Collections.singletonMap("Level", "1"), false);
        psdk.getAppsFlyer().reportPurchase("1.99", "USD");
        // The second purchase has an empty currency code.
        psdk.getAppsFlyer().reportPurchase("0.99", "");
        settle(100);

        psdk.getBanners().show();
        settle(100);
        psdk.getBanners().hide();
        settle(100);

        AdMobMediationInterEvent interstitial = new AdMobMediationInterEvent();
        interstitial.requestInterstitialAd(activity, new LoggingListener(), "APPLOVIN-SDK-KEY", null, null);
        interstitial.showInterstitial();
        // Closes the dialog that showing the interstitial opened, as a user would. The listener
        // then logs whatever follows.
        ShadowDialog.getLatestDialog().dismiss();
        settle(100);

        controller.pause();
        // Lets work started on pause finish before the upload count below is read.
        settle(1500);
        activity.onBackPressed();
        controller.stop().destroy();
        System.out.println("log uploads received by the server: " + server.logs.size());
        server.stop();
    }

    /** Lets the background threads finish and runs what they posted to the UI thread. */
    private static void settle(long millis) throws InterruptedException {
        // Idles the main looper about every 20 ms until the time is up. For example, settle(100)
        // runs about five idles. Anything posted in the last sleep stays queued until the next
        // settle.
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** What AdMob would be told by the custom event. */
    private static class LoggingListener implements CustomEventInterstitialListener {
        private static final String TAG = "Interstitial";

        public void onAdLoaded() { Log.i(TAG, "onAdLoaded"); }
        public void onAdFailedToLoad(int errorCode) { Log.i(TAG, "onAdFailedToLoad " + errorCode); }
        public void onAdOpened() { Log.i(TAG, "onAdOpened"); }
        public void onAdClicked() { Log.i(TAG, "onAdClicked"); }
        public void onAdLeftApplication() { Log.i(TAG, "onAdLeftApplication"); }
        public void onAdClosed() { Log.i(TAG, "onAdClosed"); }
    }
}
