/*
 * Uncaught-exception handler that reports a crash event before letting the previous handler run.
 * The event carries the exception name, the full stack trace, the second stack frame and a
 * rooted-device flag.
 */
package app.crash;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;

import tracking.EventParams;
import tracking.Tracker;
import tracking.events.crash.CrashEvent;

/**
 * Custom crash handler
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    public Thread.UncaughtExceptionHandler defaultHandler;

    public CrashHandler() {
        // Holds whatever default handler was set when this object was built. The crash is
        // forwarded to it after tracking.
        this.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        final Writer writer = new StringWriter();
        final PrintWriter printWriter = new PrintWriter(writer);
        // printStackTrace renders the trace together with any cause chain into the string writer.
        e.printStackTrace(printWriter);
        String stackTrace = writer.toString();
        printWriter.close();

        StackTraceElement[] st = e.getStackTrace();

        // The exception name is the trace's first line up to its first colon. For example, a trace
        // starting "java.lang.IllegalStateException: bad" gives "java.lang.IllegalStateException".
        String head = e.toString();
        int end = head.indexOf(":");
        String message = end < 0 ? head : head.substring(0, end);

        EventParams params = new EventParams.Builder()
                .putString("exception", message)
                .putString("stacktrace", stackTrace)
                .putSerializable("cause", st.length > 1 ? st[1] : null)
                .putBoolean("isRooted", RootChecker.isRooted())
                .build();

        // The event is tracked before delegating, because the default handler may end the process.
        Tracker.track(new CrashEvent(message, params));
        defaultHandler.uncaughtException(t, e);
    }
}
