/*
 * Checks that event times are sent shifted by the backend's 60-second clock offset, and that the
 * shift stops once the device reports a clock change. setUp runs after the base class has started
 * the SDK, so the offset applies to the time requests made afterwards.
 */
package app.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

import app.events.custom.CustomEvent;
import app.events.storage.sqlite.SqliteEventStorage;
import app.sdk.SdkTestSupport;
import app.sdk.ShadowJobs;
import com.ixlera.sdk.core.types.receiver.TimeChangedReceiver;
import tracking.Tracker;

public class ServerTimeTest extends SdkTestSupport.Started {

    @Before
    public void setUp() {
        SdkTestSupport.backend.clockOffsetMillis = 60_000;
    }

    /** Seconds between the event's own time (stored) and the time it was sent with. */
    static long shift(String label) throws Exception {
        // Runs the queued add-event work so the event is stored, then reads its local time from
        // the first ten stored events.
        ShadowJobs.runPending();
        long local = SqliteEventStorage.getInstance().getEvents(10).stream()
                .filter(e -> label.equals(e.getEvent().getLabel())).findFirst().get().getEvent().getTime().getTime();
        Tracker.flush();
        ShadowJobs.runPending();
        JsonObject sent = SdkTestSupport.backend.batches.get(SdkTestSupport.backend.batches.size() - 1).get(0).getAsJsonObject();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        // Parsed in UTC and rounded to whole seconds: 60,000 ms between sent and stored time gives
        // 60, and small delays round away.
        return Math.round((format.parse(sent.get("time").getAsString()).getTime() - local) / 1000.0);
    }

    @Test
    public void eventTimesFollowTheServerClockUntilTheDeviceClockChanges() throws Exception {
        Tracker.track(new CustomEvent("test", "first", null));
        assertEquals(60, shift("first"));
        assertTrue(SdkTestSupport.server.received().stream().anyMatch(r -> r.path.equals("/v4/server/time")));

        new TimeChangedReceiver().onReceive(SdkTestSupport.app(), new Intent(Intent.ACTION_TIME_CHANGED));
        Tracker.track(new CustomEvent("test", "second", null));
        assertEquals(0, shift("second"));
    }
}
