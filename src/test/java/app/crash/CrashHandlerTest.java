/*
 * Checks that starting the SDK installs a default uncaught-exception handler. That handler first
 * queues a client.applicationCrashed event and then passes the same throwable to the handler that
 * was in place before start. The previous handler must therefore be set before
 * SdkTestSupport.start, and stop tears the SDK down after each test.
 */
package app.crash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

import app.sdk.SdkTestSupport;
import app.sdk.ShadowJobs;
import tracking.AnalyticsEvent;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CrashHandlerTest {

    @After
    public void stop() {
        SdkTestSupport.stop();
    }

    @Test
    public void anUncaughtExceptionIsTrackedThenHandedToThePreviousHandler() throws Exception {
        // A one-element array lets the lambda record the throwable it is handed.
        Throwable[] handed = new Throwable[1];
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> handed[0] = e);
        SdkTestSupport.start();
        IllegalStateException crash = new IllegalStateException("boom");

        // Calls whichever handler is now the default, which start must have replaced, directly on
        // the test thread, so no thread actually dies.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);

        List<AnalyticsEvent> events = ShadowJobs.queuedEvents();
        AnalyticsEvent event = events.get(events.size() - 1);
        assertEquals("client.applicationCrashed", event.getAction());
        assertEquals("java.lang.IllegalStateException", event.getParams().get("exception"));
        // The stack trace is sent as text that includes the exception's message.
        assertTrue(((String) event.getParams().get("stacktrace")).contains("boom"));
        // isRooted is always reported, and it is false on the Robolectric device.
        assertEquals(false, event.getParams().get("isRooted"));
        assertSame(crash, handed[0]);
    }

    @Test
    public void anExceptionWithoutMessageAndWithOneUnknownSourceFrameIsTrackedAndHandedOn() throws Exception {
        Throwable[] handed = new Throwable[1];
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> handed[0] = e);
        SdkTestSupport.start();
        IllegalStateException crash = new IllegalStateException();
        // A single frame with no file name and line -1 gives an unknown source. Tracking must
        // still succeed when the message is null as well.
        crash.setStackTrace(new StackTraceElement[] {new StackTraceElement("app.Native", "run", null, -1)});

        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);

        List<AnalyticsEvent> events = ShadowJobs.queuedEvents();
        assertEquals("java.lang.IllegalStateException", events.get(events.size() - 1).getParams().get("exception"));
        assertSame(crash, handed[0]);
    }
}
