/*
 * Checks the SDK logger: entries at or under the configured level are appended to ttpsdk/PSDK.log
 * in the cache directory, and each pause uploads pending entries as a JSON object whose log array
 * holds message, priority and component. A failed upload keeps its entries for the next one, and a
 * 302 answer stops later uploads.
 */
package com.privotec.publishingsdk.core.utils;

import static org.junit.Assert.*;

import com.privotec.publishingsdk.SdkTestCase;
import com.privotec.publishingsdk.core.AppLifeCycleMgr;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

public class PublishingSDKAppLoggerTest extends SdkTestCase {

    private String waitForLogFile(final String last) throws Exception {
        final File log = new File(activity.getCacheDir(), "ttpsdk/PSDK.log");
        await(() -> log.exists() && new String(Files.readAllBytes(log.toPath())).contains(last));
        return new String(Files.readAllBytes(log.toPath()));
    }

    private JSONArray upload(int i) throws Exception {
        // server.logs keeps each upload body in arrival order, failed ones included, as index 1
        // below shows.
        return new JSONObject(server.logs.get(i)).getJSONArray("log");
    }

    @Test
    public void entriesAtOrUnderTheLevelAreWrittenAndUploadedOnPause() throws Exception {
        PublishingSDKAppLogger logger = setup("{\"logLevel\":2}").getLogger();
        logger.log("Banners", "shown", PublishingSDKAppLogger.Warning);
        logger.log("Banners", "detail", PublishingSDKAppLogger.Info);
        // With logLevel 2 the Warning entry is written and the Info one is not; the line holds
        // message, UTC timestamp with milliseconds, priority and component, joined by semicolons.
        assertTrue(waitForLogFile("shown").matches("shown;\\d{4}-\\d\\d-\\d\\dT\\d\\d:\\d\\d:\\d\\d\\.\\d{3}Z;Warning;Banners\n"));

        controller.pause();
        // The upload is done when pause returns: one body holding one entry.
        assertEquals(1, server.logs.size());
        JSONObject entry = upload(0).getJSONObject(0);
        assertEquals("shown", entry.getString("message"));
        assertEquals("Warning", entry.getString("priority"));
        assertEquals("Banners", entry.getString("component"));
        assertEquals(1, upload(0).length());
    }

    @Test
    public void aFailedUploadIsKeptBeforeNewerEntriesAndA302StopsTheLogger() throws Exception {
        PublishingSDKAppLogger logger = setup("{\"logLevel\":1}").getLogger();
        AppLifeCycleMgr mgr = psdk.getAppLifeCycleMgr();
        server.status = 500;
        logger.log("C", "first", PublishingSDKAppLogger.Error);
        waitForLogFile("first");
        mgr.onPaused();
        logger.log("C", "second", PublishingSDKAppLogger.Error);
        waitForLogFile("second");
        server.status = 302;
        // This upload carries the failed entry ahead of the newer one.
        mgr.onPaused();
        assertEquals("first", upload(1).getJSONObject(0).getString("message"));
        assertEquals("second", upload(1).getJSONObject(1).getString("message"));

        server.status = 200;
        logger.log("C", "third", PublishingSDKAppLogger.Error);
        mgr.onPaused();
        // After the 302, neither the new entry nor the pause leads to another upload.
        assertEquals(2, server.logs.size());
    }
}
