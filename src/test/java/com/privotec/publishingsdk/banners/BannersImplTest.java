/*
 * Checks the banner waterfall through the views placed in the activity's content view and the
 * messages under the UnityPlayer and BannersImpl tags. Each test builds banners from a local
 * banners section, optionally broadcasts a connectivity change, resumes so the launch fetch runs,
 * waits for the house ad to be ready and clears the log. The house ad comes last in the waterfall:
 * a provider ad that loads replaces it, and a failing one lets it show. Other tests cover
 * display-time scheduling across pause and resume, and ad height per screen size.
 */
package com.privotec.publishingsdk.banners;

import static org.junit.Assert.*;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdView;
import com.privotec.publishingsdk.SdkTestCase;
import com.privotec.publishingsdk.core.AppLifeCycleMgr;
import com.privotec.publishingsdk.services.Banners;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

public class BannersImplTest extends SdkTestCase {
    /**
     * Provider entries for bannersProviders; the inmobi one gets a waterfall slot but shows no ad
     * in these tests.
     */
    private static final String ADMOB = "{\"provider\":\"admob\",\"adKey\":\"ca-app-pub-1\"}";
    private static final String INMOBI = "{\"provider\":\"inmobi\",\"adKey\":\"i\"}";

    /** Sets up the banners, lets the first fetch load the waterfall and the house ad load. */
    private BannersImpl start(String banners, boolean connected) throws Exception {
        setup("{\"banners\":" + banners + "}");
        if (connected) {
            // Without this broadcast AdMob fails, as
            // withoutConnectivityAdMobFailsAndTheHouseAdShows relies on.
            activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        }
        psdk.getAppLifeCycleMgr().onResume();
        awaitFetch();
        final BannersImpl bannersImpl = (BannersImpl) psdk.getBanners();
        // Tests that expect the house ad on screen need it loaded first.
        await(() -> bannersImpl.mHouseAdsService.isReady());
        // Clears the setup and launch messages, so the assertions see only what the test itself
        // causes.
        ShadowLog.clear();
        return bannersImpl;
    }

    private View shown() {
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The content view holds only the banner here, so null means nothing is shown.
        assertTrue(content.getChildCount() <= 1);
        return content.getChildAt(0);
    }

    private static List<String> names(BannersImpl bannersImpl) {
        List<String> names = new ArrayList<>();
        // Names come in waterfall order.
        for (AdsService adsService : bannersImpl.mAdsServices) {
            names.add(adsService.getName());
        }
        return names;
    }

    @Test
    public void houseAdIsShownOnceAndHidden() throws Exception {
        BannersImpl banners = start("{}", true);
        assertTrue(banners.show());
        idle();
        // A second show still returns true but must not report a second onBannerShown.
        assertTrue(banners.show());
        idle();
        // The house ad is a view other than AdMob's AdView.
        assertTrue(shown() != null && !(shown() instanceof AdView));
        assertTrue(banners.isShown());
        banners.hide();
        idle();
        assertNull(shown());
        assertFalse(banners.isShown());
        // Exactly one shown and one hidden message, despite the two show calls.
        assertEquals(Arrays.asList(UNITY + "onBannerShown()", UNITY + "onBannerHidden()"), logs("UnityPlayer"));
    }

    @Test
    public void aConfigurationUpdateAddsAdMobWhoseAdReplacesTheHouseAd() throws Exception {
        BannersImpl banners = start("{\"bannersProviders\":[" + ADMOB + "]}", true);
        // AdMob comes before the house ad, so its loaded AdView is what shows.
        assertEquals(Arrays.asList("Admob", "HouseAds"), names(banners));
        banners.show();
        idle();
        assertTrue(shown() instanceof AdView);
    }

    @Test
    public void providersGivenAsAJsonStringLoadTheWaterfall() throws Exception {
        // The escaped quotes make bannersProviders one JSON string holding the array; it must give
        // the same waterfall as a plain array.
        BannersImpl banners = start("{\"bannersProviders\":\"[" + ADMOB.replace("\"", "\\\"") + "]\"}", true);
        assertEquals(Arrays.asList("Admob", "HouseAds"), names(banners));
    }

    @Test
    public void withoutConnectivityAdMobFailsAndTheHouseAdShows() throws Exception {
        // With no connectivity broadcast AdMob fails and the house ad takes its place.
        start("{\"bannersProviders\":[" + ADMOB + "]}", false).show();
        idle();
        assertTrue(shown() != null && !(shown() instanceof AdView));
    }

    @Test
    public void disabledHouseAdsStillReportShownThenFailedAndALaterAdMobAdShows() throws Exception {
        BannersImpl banners = start("{\"houseAdsMode\":\"disable\",\"bannersProviders\":[" + ADMOB + "]}", false);
        banners.show();
        idle();
        assertNull(shown());
        // With house ads disabled and AdMob failing nothing shows, yet Unity hears shown and then
        // failed.
        assertEquals(Arrays.asList(UNITY + "onBannerShown()", UNITY + "onBannerFailed()"), logs("UnityPlayer"));

        // After a connectivity broadcast, a hide and a new show let the AdMob request succeed.
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        banners.hide();
        banners.show();
        idle();
        assertTrue(shown() instanceof AdView);
    }

    @Test
    public void aMissingAdapterIsPassedOverAndABadStartAppKeyAddsNoProvider() throws Exception {
        // The key a; adds no provider while a;b adds one, so the waterfall holds one StartApp
        // slot; AdMob's AdView still ends up on screen.
        BannersImpl banners = start("{\"bannersProviders\":[" + INMOBI + ",{\"provider\":\"startapp\",\"adKey\":\"a;\"},"
                + "{\"provider\":\"startapp\",\"adKey\":\"a;b\"}," + ADMOB + "]}", true);
        assertEquals(Arrays.asList("Inmobi", "StartApp", "Admob", "HouseAds"), names(banners));
        banners.show();
        idle();
        assertTrue(shown() instanceof AdView);
    }

    @Test
    public void aZeroDisplayTimeIsKeptOnlyForAdMobAlone() throws Exception {
        // With adDisplayTime 0 and AdMob the only provider, showing schedules no new request.
        start("{\"adDisplayTime\":0,\"bannersProviders\":[" + ADMOB + "]}", true).show();
        idle();
        assertFalse(logs("BannersImpl").contains("banners: scheduleNewRequest"));

        // This setup replaces the one above; with a second provider the zero is not kept and a new
        // request is scheduled.
        start("{\"adDisplayTime\":0,\"bannersProviders\":[" + INMOBI + "," + ADMOB + "]}", true).show();
        idle();
        assertTrue(logs("BannersImpl").contains("banners: scheduleNewRequest"));
    }

    @Test
    public void aShownAdSchedulesTheNextRequestWhichPauseCancelsAndResumeRestarts() throws Exception {
        start("{\"adDisplayTime\":1,\"bannersProviders\":[" + ADMOB + "]}", true).show();
        idle();
        AppLifeCycleMgr mgr = psdk.getAppLifeCycleMgr();
        mgr.onPaused();
        // The one request counted is the show's own; the sleep gives a rotation timer time to
        // fire, so a second count here would mean the pause did not cancel it.
        Thread.sleep(1300);
        idle();
        String request = "banners: requestNewAd, idx: 0";
        assertEquals(1, Collections.frequency(logs("BannersImpl"), request));
        mgr.onResume();
        // Resume restarts the rotation, which makes the second request.
        await(() -> Collections.frequency(logs("BannersImpl"), request) == 2);
    }

    @Test
    @Config(qualifiers = "w320dp-h800dp")
    public void adHeightFollowsTheScreenAndTheSmartBannerRuleForAdMobAlone() throws Exception {
        // Without smart banners a 320 dp wide screen gets a banner 50 high.
        assertEquals(50, setup("{\"banners\":{}}").getBanners().getAdHeight(), 0);
        Banners banners = setup("{\"banners\":{\"useSmartBanners\":true,\"bannersProviders\":[" + ADMOB + "]}}").getBanners();
        // AdMob's smart banner is 90 dp high on screens taller than 720 dp, like this 800 dp one.
        assertEquals(90, banners.getAdHeight(), 0);
        assertFalse(banners.isBlockingViewNeeded());
    }

    @Test
    @Config(qualifiers = "w600dp-h1024dp")
    public void aMediumScreenGetsAMediumBanner() throws Exception {
        // A 600 dp wide screen gets 60, where the 320 dp one got 50.
        assertEquals(60, setup("{\"banners\":{}}").getBanners().getAdHeight(), 0);
    }
}
