/*
 * Checks the AppsFlyer service through the messages under the AppsFlyerLib and FlurryAgent tags
 * and the SDK log file. The launch is tracked after the launch fetch, a purchase goes to both
 * tracking and analytics, and a bad purchase only reaches the log file. Each test starts a session
 * by setting up the SDK and resuming while it holds the runtime configuration's monitor, then
 * waits for the launch fetch.
 */
package com.privotec.publishingsdk.appsflyer;

import static org.junit.Assert.*;

import com.privotec.publishingsdk.SdkTestCase;
import com.privotec.publishingsdk.core.AppLifeCycleMgr;
import com.privotec.publishingsdk.services.AppsFlyer;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

public class AppsFlyerImplTest extends SdkTestCase {
    /**
     * logLevel 1 lets Error entries into the log file, which the bad-purchase test reads.
     */
    private static final String CONFIG = "{\"logLevel\":1,\"analytics\":{\"flurryKey\":\"K\"},\"appsFlyer\":{\"appsFlyerKey\":\"AF\"}}";

    private AppsFlyer startSession(String config) throws Exception {
        setup(config);
        resume();
        return psdk.getAppsFlyer();
    }

    /** Holds the fetch's answer until the delegates have heard the resume, as over a real network. */
    private void resume() throws Exception {
        // Announcing a status needs this monitor, so the fetch started by onResume can report only
        // after onResume has returned and the block is left.
        synchronized (psdk.getRuntimeConfig()) {
            psdk.getAppLifeCycleMgr().onResume();
        }
        awaitFetch();
    }

    @Test
    public void theLaunchIsTrackedOnceAfterAFetchAndAgainAfterANewSession() throws Exception {
        startSession(CONFIG);
        // A session started directly, with no resume, must not track again: the log still holds
        // one sendTracking.
        psdk.startNewSession();
        awaitFetch();
        assertEquals(Arrays.asList("setAppsFlyerKey AF", "sendTracking"), logs("AppsFlyerLib"));

        AppLifeCycleMgr mgr = psdk.getAppLifeCycleMgr();
        // With -1 as the first value the next resume counts as a new session, as
        // AppLifeCycleMgrTest shows; that resume must track the launch a second time.
        mgr.setConfigParams(-1, 100);
        mgr.onPaused();
        resume();
        assertEquals(2, Collections.frequency(logs("AppsFlyerLib"), "sendTracking"));
    }

    @Test
    public void aPurchaseReachesTrackingAndAnalytics() throws Exception {
        startSession(CONFIG).reportPurchase("1.99", "EUR");
        // Lets work posted to the main looper finish before the logs are read.
        idle();
        assertTrue(logs("AppsFlyerLib").containsAll(Arrays.asList("setCurrencyCode EUR", "sendTrackingWithEvent purchase 1.99")));
        assertTrue(logs("FlurryAgent").contains("logEvent Report Purchase {Price=1.99, Currency=EUR} timed false"));
    }

    @Test
    public void aZeroOrUnreadablePriceOrNoCurrencyGoesToTheLoggerOnly() throws Exception {
        AppsFlyer appsFlyer = startSession(CONFIG);
        appsFlyer.reportPurchase("0", "USD");
        // An unreadable price is logged as a zero price, like the 0 before it.
        appsFlyer.reportPurchase("abc", "USD");
        appsFlyer.reportPurchase("1", "");
        final File log = new File(activity.getCacheDir(), "ttpsdk/PSDK.log");
        // Polls until the file holds all three entries; each line reads
        // message;timestamp;priority;component.
        await(() -> log.exists() && Files.readAllLines(log.toPath()).size() == 3);
        String entries = new String(Files.readAllBytes(log.toPath()));
        assertTrue(entries.matches("(?s)AppsFlyerImpl reportPurchase called with price zero;.*"
                + "\nAppsFlyerImpl reportPurchase called with price zero;.*"
                + "\nAppsFlyerImpl reportPurchase called without currency;.*;Error;AppsFlyer\n"));
        // None of the three purchases reached tracking; only the launch entries are there.
        assertEquals(Arrays.asList("setAppsFlyerKey AF", "sendTracking"), logs("AppsFlyerLib"));
    }

    @Test
    public void withoutAKeyNothingIsTracked() throws Exception {
        // Without an appsFlyerKey not even the launch is tracked.
        startSession("{\"appsFlyer\":{}}").reportPurchase("1", "USD");
        idle();
        assertTrue(logs("AppsFlyerLib").isEmpty());
    }
}
