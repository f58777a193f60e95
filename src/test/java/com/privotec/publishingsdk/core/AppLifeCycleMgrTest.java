/*
 * Checks the activity's messages to Unity, the SDK's teardown on destroy, how AppLifeCycleMgr
 * picks a resume state from its config parameters and counts sessions, how registered delegates
 * hear life-cycle events, and the launch-time events logged to Flurry.
 */
package com.privotec.publishingsdk.core;

import static com.privotec.publishingsdk.core.AppLifeCycleResumeState.*;
import static org.junit.Assert.*;

import com.privotec.publishingsdk.SdkTestCase;
import com.privotec.publishingsdk.services.RuntimeConfigStatus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

public class AppLifeCycleMgrTest extends SdkTestCase {

    @Test
    public void activityTellsUnityOfStartResumeAndBack() {
        // The launch in the base class already sent the start and resume messages; the back press
        // adds the third, with no SDK set up.
        activity.onBackPressed();
        assertEquals(Arrays.asList(UNITY + "OnNativeAndroidStart()", UNITY + "OnNativeAndroidResume()",
                UNITY + "OnNativeAndroidBackPressed()"), logs("UnityPlayer"));
    }

    @Test
    public void activityPausesBeforeSetupAndItsDestroyDropsTheSdk() throws Exception {
        // Pausing and stopping before setup must not keep the later destroy from dropping the SDK.
        controller.pause().stop();
        setup("{}");
        controller.destroy();
        assertNull(ServiceManager.instance());
    }

    @Test
    public void aDestroyDuringTheLaunchFetchStillEndsTheStartupAndTellsNoDelegate() throws Exception {
        serve("{\"analytics\":{\"flurryKey\":\"NEW\"}}");
        setup("{\"analytics\":{\"flurryKey\":\"K\"}}");
        // Holding the monitor keeps the launch fetch from announcing its status until the activity
        // is destroyed.
        synchronized (psdk.getRuntimeConfig()) {
            psdk.getAppLifeCycleMgr().onResume();
            controller.pause().stop().destroy();
        }
        // The startup still ends with onPSDKReady, while no delegate applies the served key NEW.
        await(() -> logs("ServiceManager").contains("onPSDKReady"));
        assertFalse(logs("FlurryAgent").contains("onStartSession NEW"));
    }

    @Test
    public void resumeStateFollowsTimeInBackgroundAndSessionsAreCounted() throws Exception {
        AppLifeCycleMgr mgr = setup("{}").getAppLifeCycleMgr();
        // Worked run: the first resume after setup restarts the app, a resume with no pause gives
        // none, and after each pause (100,100) gives a resume, (-1,100) a new session and (-1,-1)
        // a restart.
        assertEquals(ALCRS_RESTART_APP, mgr.onResume());
        assertEquals(ALCRS_NONE, mgr.onResume());
        mgr.setConfigParams(100, 100);
        mgr.onPaused();
        assertEquals(ALCRS_RESUME, mgr.onResume());
        mgr.setConfigParams(-1, 100);
        mgr.onPaused();
        assertEquals(ALCRS_NEW_SESSION, mgr.onResume());
        mgr.setConfigParams(-1, -1);
        mgr.onPaused();
        assertEquals(ALCRS_RESTART_APP, mgr.onResume());
        // Only the restart, new-session and restart resumes count, giving 3; a fresh manager reads
        // the same 3, so the count outlives the instance.
        assertEquals(3, mgr.getSessionNumber());
        assertEquals(3, new AppLifeCycleMgr(psdk, activity).getSessionNumber());
    }

    @Test
    public void delegatesHearResumePauseAndBack() throws Exception {
        AppLifeCycleMgr mgr = setup("{}").getAppLifeCycleMgr();
        final List<Object> heard = new ArrayList<>();
        mgr.register(new AppLifeCycleDelegate() {
            public void onResume(AppLifeCycleResumeState resumeState) { heard.add(resumeState); }
            public void onPaused() { heard.add("paused"); }
        });
        // Delegates also hear the first resume after setup as ALCRS_RESTART_APP.
        mgr.onResume();
        mgr.onPaused();
        assertEquals(Arrays.asList(ALCRS_RESTART_APP, "paused"), heard);
        // No registered delegate handles back yet, so the result is false.
        assertFalse(mgr.onBackPressed());
        mgr.register(new AppLifeCycleDelegate() {
            public boolean onBackPressed() { return true; }
        });
        // One delegate returning true makes the whole call true.
        assertTrue(mgr.onBackPressed());
    }

    @Test
    public void psdkIsReadyAfterTheFetchAndAppIsReadyIsLoggedOncePerForeground() throws Exception {
        setup("{\"analytics\":{\"flurryKey\":\"K\"}}");
        final RuntimeConfigStatus[] statusWhenReady = new RuntimeConfigStatus[1];
        // This manager has its own sync delegate, which starts sessions through psdk and records
        // the runtime status when told the configuration is ready.
        AppLifeCycleMgr mgr = new AppLifeCycleMgr(new DelegateSyncMgr() {
            public void startNewSession() { psdk.startNewSession(); }
            public void onConfigurationReady() { statusWhenReady[0] = psdk.getRuntimeConfig().getStatus(); }
            public void onPSDKReady() { }
        }, activity);
        mgr.onResume();
        await(() -> logs("FlurryAgent").contains("logEvent Application Launch Time {PSDK launch - first=1-5} timed false"));
        // onConfigurationReady ran only after the fetch had reached Done.
        assertEquals(RuntimeConfigStatus.Done, statusWhenReady[0]);

        mgr.appIsReady();
        // A repeated call in the same foreground adds no second event.
        mgr.appIsReady();
        mgr.onPaused();
        mgr.onResume();
        mgr.appIsReady();
        idle();
        List<String> flurry = logs("FlurryAgent");
        // One first-launch event and one return-from-background event, for the calls before and
        // after the pause.
        assertEquals(1, Collections.frequency(flurry, "logEvent Application Launch Time {App launch - first=1-5} timed false"));
        assertEquals(1, Collections.frequency(flurry, "logEvent Application Launch Time {App returns from BG=1-5} timed false"));
    }
}
