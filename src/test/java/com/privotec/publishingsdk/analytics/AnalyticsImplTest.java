/*
 * Checks how the analytics service drives the Flurry calls logged under the FlurryAgent tag: crash
 * capture, init and session start at setup when a key is set, plain and timed events, nothing at
 * all without a key, and a changed or empty key taken from a new session's fetch.
 */
package com.privotec.publishingsdk.analytics;

import static org.junit.Assert.*;

import com.privotec.publishingsdk.SdkTestCase;
import com.privotec.publishingsdk.core.Analytics;

import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

import org.junit.Test;

public class AnalyticsImplTest extends SdkTestCase {

    @Test
    public void withAKeyFlurryGetsASessionAndTheEvents() throws Exception {
        // Setup alone yields the first three entries, in this order, before any event is logged.
        Analytics analytics = setup("{\"analytics\":{\"flurryKey\":\"K\",\"enableFlurryCrashReports\":false}}").getAnalytics();
        Map<String, String> params = Collections.singletonMap("level", "1");
        analytics.logEvent("Level", params, true);
        analytics.endLogEvent("Level", params);
        assertEquals(Arrays.asList("setCaptureUncaughtExceptions false", "init K", "onStartSession K",
                "logEvent Level {level=1} timed true", "endTimedEvent Level {level=1}"), logs("FlurryAgent"));
    }

    @Test
    public void withoutAKeyNothingReachesFlurry() throws Exception {
        setup("{\"analytics\":{}}").getAnalytics().logEvent("Level", null, false);
        assertTrue(logs("FlurryAgent").isEmpty());
    }

    @Test
    public void aFetchedKeyStartsANewSessionAndAFetchedEmptyKeyStopsLogging() throws Exception {
        Analytics analytics = setup("{\"analytics\":{\"flurryKey\":\"K\"}}").getAnalytics();
        // The served key differs from the local one, so the new session's fetch must start a
        // session under NEW.
        serve("{\"analytics\":{\"flurryKey\":\"NEW\"}}");
        psdk.startNewSession();
        awaitFetch();
        assertTrue(logs("FlurryAgent").contains("onStartSession NEW"));

        // After a fetch that brings an empty key, events must stop reaching Flurry.
        serve("{\"analytics\":{\"flurryKey\":\"\"}}");
        psdk.startNewSession();
        awaitFetch();
        analytics.logEvent("Level", null, false);
        assertFalse(logs("FlurryAgent").contains("logEvent Level timed false"));
    }
}
