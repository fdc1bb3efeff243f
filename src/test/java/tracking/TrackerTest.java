/*
 * Checks that custom events tracked after identify and setEmail are held back until flush, and
 * then uploaded in a second batch behind the lone application-start event. Each uploaded event
 * carries the session id as its client uuid, a millisecond UTC timestamp, and the identity fields
 * merged into its params.
 */
package tracking;

import static app.sdk.SdkTestSupport.backend;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;

import app.account.SessionStoreProvider;
import app.events.custom.CustomEvent;
import app.sdk.SdkTestSupport;
import app.sdk.ShadowJobs;

public class TrackerTest extends SdkTestSupport.Started {

    @Test
    public void trackedEventsAreStampedStoredAndUploadedTheAppStartAlone() throws Exception {
        Tracker.identify("cust-7");
        Tracker.setEmail("ann@example.com");
        Tracker.track(new CustomEvent("video.play", "Play", new EventParams.Builder().putString("title", "Intro").putInt("position", 12).build()));
        Tracker.track(new CustomEvent("video.stop", "Stop", new EventParams.Builder().putString("title", "Intro").build()));
        // Runs the queued background jobs now, so any upload that two events alone would start has
        // happened before the zero-batch check.
        ShadowJobs.runPending();
        assertEquals("below the send threshold nothing goes", 0, backend.batches.size());

        Tracker.flush();
        ShadowJobs.runPending();

        // The start event travels in its own earlier batch. Batch 0 holds just that event, and
        // batch 1 holds both tracked events in the order they were tracked.
        assertEquals(2, backend.batches.size());
        JsonArray start = backend.batches.get(0);
        assertEquals(1, start.size());
        assertEquals("client.applicationStarted", start.get(0).getAsJsonObject().get("action").getAsString());
        JsonArray custom = backend.batches.get(1);
        assertEquals(2, custom.size());
        // Every event should carry the session store's id as its client uuid, not a value made per
        // event.
        String uuid = SessionStoreProvider.getSessionStore().getSessionId();
        for (int i = 0; i < 2; i++) {
            JsonObject event = custom.get(i).getAsJsonObject();
            assertEquals(uuid, event.getAsJsonObject("client").get("uuid").getAsString());
            assertTrue(event.get("time").getAsString().matches("\\d{4}-\\d\\d-\\d\\dT\\d\\d:\\d\\d:\\d\\d\\.\\d{3}Z"));
            JsonObject params = event.getAsJsonObject("params");
            assertEquals("Intro", params.get("title").getAsString());
            // None of these three keys was put in the event params. source is added to every
            // event, and customIdentify and email come from the earlier identify and setEmail
            // calls.
            assertEquals("MOBILE_APP", params.get("source").getAsString());
            assertEquals("cust-7", params.get("customIdentify").getAsString());
            assertEquals("ann@example.com", params.get("email").getAsString());
        }
        assertEquals("video.play", custom.get(0).getAsJsonObject().get("action").getAsString());
        assertEquals(12, custom.get(0).getAsJsonObject().getAsJsonObject("params").get("position").getAsInt());
    }
}
