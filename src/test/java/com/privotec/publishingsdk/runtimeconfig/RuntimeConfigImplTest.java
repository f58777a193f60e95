/*
 * Checks the runtime configuration: fetched values override local ones key by key, a server error
 * or a missing network ends the fetch in Error or Aborted, and the helper's typed getters match
 * only the exact stored type.
 */
package com.privotec.publishingsdk.runtimeconfig;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;

import com.privotec.publishingsdk.SdkTestCase;
import com.privotec.publishingsdk.core.utils.ConfigurationFetcherHelper;
import com.privotec.publishingsdk.services.Banners;
import com.privotec.publishingsdk.services.RuntimeConfigStatus;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class RuntimeConfigImplTest extends SdkTestCase {

    @Test
    public void fetchedValueWinsAndAKeyTheFetchLacksFallsBackToTheLocalOne() throws Exception {
        serve("{\"banners\":{\"showAdsAtTop\":false}}");
        Banners banners = setup("{\"banners\":{\"showAdsAtTop\":true,\"scaleScene\":true}}").getBanners();
        // Before any fetch only the local value applies.
        assertTrue(banners.isAlignedToTop());
        psdk.getAppLifeCycleMgr().onResume();
        awaitFetch();
        assertTrue(lastFetchSucceeded);
        assertEquals(RuntimeConfigStatus.Done, psdk.getRuntimeConfig().getStatus());
        assertFalse(banners.isAlignedToTop());
        // The fetch has no scaleScene, so the local true stands.
        assertTrue(banners.shouldScaleScene());
    }

    @Test
    public void serverErrorEndsInErrorAndNoNetworkInAborted() throws Exception {
        setup("{}");
        server.status = 500;
        psdk.startNewSession();
        awaitFetch();
        assertEquals(RuntimeConfigStatus.Error, psdk.getRuntimeConfig().getStatus());
        // The delegate hears a failed fetch too.
        assertFalse(lastFetchSucceeded);

        // With no active network this fetch ends Aborted, and awaitFetch shows the delegate is
        // still called.
        shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        psdk.startNewSession();
        awaitFetch();
        assertEquals(RuntimeConfigStatus.Aborted, psdk.getRuntimeConfig().getStatus());
    }

    @Test
    public void getIntAndGetLongGiveTheDefaultForAValueOfTheOtherType() {
        Map<String, Object> local = new HashMap<>();
        local.put("int", 5);
        local.put("long", 6L);
        ConfigurationFetcherHelper config = new ConfigurationFetcherHelper(local, null, null);
        assertEquals(5, config.getInt("int", 0));
        // An Integer is not widened: getLong gives the default 0 for 5, and getInt gives 0 for the
        // Long 6.
        assertEquals(0, config.getLong("int", 0));
        assertEquals(6, config.getLong("long", 0));
        assertEquals(0, config.getInt("long", 0));
    }
}
