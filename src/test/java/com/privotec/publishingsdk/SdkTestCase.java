/*
 * Base for the SDK tests: before each test it writes a temporary JSON file, starts a
 * PublisherServer on it as HTTP proxy and launches the Unity activity; after each test it waits
 * out a running fetch, pauses and destroys the SDK and stops the server. Tests call setup to build
 * the SDK from local JSON, serve to change what later fetches receive, and awaitFetch after
 * anything that fetches, because each finished fetch leaves one permit. The static helpers run the
 * main looper, poll a condition and read the messages logged under a tag.
 */
package com.privotec.publishingsdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.example.publisher.PublisherServer;
import com.privotec.publishing.ttunity.TTUnityPlayerNativeActivity;
import com.privotec.publishingsdk.core.ServiceManager;
import com.privotec.publishingsdk.services.RuntimeConfigStatus;
import com.privotec.publishingsdk.unity.UnityBannersDelegate;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * A launched activity, the publisher's server stand-in behind the code's addresses, and life-cycle
 * delegates called on the calling thread.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestCase {
    /**
     * Prefix the tests expect on messages logged under the UnityPlayer tag.
     */
    protected static final String UNITY = "UnitySendMessage PsdkEventSystem.";
    protected PublisherServer server;
    protected ActivityController<TTUnityPlayerNativeActivity> controller;
    protected TTUnityPlayerNativeActivity activity;
    protected ServiceManager psdk;
    /**
     * Written by the fetch delegate, which may run off the test thread, hence volatile; holds the
     * last result reported.
     */
    protected volatile boolean lastFetchSucceeded;
    private Path serverConfig;
    /**
     * Starts empty; the delegate set in setup adds one permit per finished fetch, so permits pile
     * up if a test skips awaitFetch.
     */
    private final Semaphore fetches = new Semaphore(0);

    @Before
    public void launch() throws Exception {
        // AsyncTask background work then runs inline on the thread that calls execute, so it is
        // done when execute returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // The file holds an empty object before the server gets its path; serve overwrites it
        // later.
        serverConfig = Files.createTempFile("config", ".json");
        serve("{}");
        server = new PublisherServer(serverConfig);
        server.useAsHttpProxy();
        // setup drives the activity through create, start and resume, so its launch messages are
        // already logged when a test begins.
        controller = Robolectric.buildActivity(TTUnityPlayerNativeActivity.class).setup();
        activity = controller.get();
    }

    @After
    public void stopServer() throws Exception {
        // Lets a fetch that a test left running end before the next test drops the SDK.
        if (psdk != null) {
            await(() -> psdk.getRuntimeConfig().getStatus() != RuntimeConfigStatus.Running);
        }
        // An activity is paused before it is destroyed; the pause cancels timers such as the banner rotation.
        if (ServiceManager.instance() != null) {
            ServiceManager.instance().getAppLifeCycleMgr().onPaused();
            ServiceManager.instance().getAppLifeCycleMgr().onDestroy();
        }
        server.stop();
    }

    protected void serve(String json) throws Exception {
        Files.write(serverConfig, json.getBytes());
    }

    protected ServiceManager setup(String json) throws Exception {
        // Each call builds a new SDK from the given local JSON, so a test may call it more than
        // once.
        psdk = ServiceManager.setup(activity, json, new UnityBannersDelegate());
        psdk.getConfigurationFetcher().addConfigurationFetcherDelegate(succeed -> {
            lastFetchSucceeded = succeed;
            // One permit per fetch result, success or not; awaitFetch takes them in order.
            fetches.release();
        });
        return psdk;
    }

    /** Waits until the fetch of a new session has told every delegate, then runs what they posted. */
    protected void awaitFetch() throws Exception {
        // Fails the test if no fetch ends within ten seconds.
        assertTrue(fetches.tryAcquire(10, TimeUnit.SECONDS));
        idle();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void await(Callable<Boolean> done) throws Exception {
        // Polls up to 250 times, 20 ms apart, about five seconds, running the main looper each
        // round so posted work can make the condition true; the final call decides the assertion.
        for (int i = 0; i < 250 && !done.call(); i++) {
            Thread.sleep(20);
            idle();
        }
        assertTrue(done.call());
    }

    protected static List<String> logs(String tag) {
        // Messages come back in the order they were logged.
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }
}
