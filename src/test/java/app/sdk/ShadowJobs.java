/*
 * Records each job-scheduler enqueue as a pair of the JobInfo and its Intent, so tests can inspect
 * queued events and run the work later. queuedEvents() reads the serialized event extras without
 * consuming anything. runPending() removes the pairs one by one, builds the named service through
 * Robolectric and runs its onHandleWork off the main thread.
 */
package app.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.app.job.JobInfo;
import android.app.job.JobWorkItem;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowJobScheduler;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import tracking.AnalyticsEvent;

/**
 * Plays the system's job scheduler for JobIntentService (EventService): keeps the work enqueued
 * (Robolectric's scheduler drops it) and runs it on request. Registered in robolectric.properties.
 */
@Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
public class ShadowJobs extends ShadowJobScheduler.ShadowJobSchedulerImpl {

    /**
     * Each entry is {JobInfo, Intent}, and the methods below rely on those indexes;
     * SdkTestSupport.reset() clears the list between tests.
     */
    public static final List<Object[]> work = Collections.synchronizedList(new ArrayList<>());

    @Override
    @Implementation(minSdk = Build.VERSION_CODES.O)
    public int enqueue(JobInfo job, JobWorkItem item) {
        // The pair is recorded first, then the job goes to Robolectric's own scheduler, whose
        // result is returned unchanged.
        work.add(new Object[] {job, item.getIntent()});
        return super.enqueue(job, item);
    }

    /** The events waiting in enqueued "add_event" work. */
    public static List<AnalyticsEvent> queuedEvents() {
        List<AnalyticsEvent> events = new ArrayList<>();
        // Iterating a synchronized list needs the list's own lock held, or a concurrent add can
        // break the iteration.
        synchronized (work) {
            for (Object[] next : work) {
                Object event = ((Intent) next[1]).getSerializableExtra("event");
                if (event != null) events.add((AnalyticsEvent) event);
            }
        }
        return events;
    }

    /**
     * Runs the enqueued work in order, as the system would: the service is created, and its
     * onHandleWork runs on a worker thread while the main looper keeps running.
     */
    public static void runPending() throws Exception {
        // The loop rechecks the list, so work that a job enqueues while it runs is handled in the
        // same call.
        while (!work.isEmpty()) {
            Object[] next = work.remove(0);
            Class<? extends Service> type = Class.forName(((JobInfo) next[0]).getService().getClassName()).asSubclass(Service.class);
            ServiceController<? extends Service> service = Robolectric.buildService(type).create();
            Method handle = type.getDeclaredMethod("onHandleWork", Intent.class);
            handle.setAccessible(true);
            Throwable[] failure = new Throwable[1];
            Thread worker = new Thread(() -> {
                try {
                    handle.invoke(service.get(), next[1]);
                } catch (InvocationTargetException e) {
                    failure[0] = e.getCause();
                } catch (IllegalAccessException e) {
                    failure[0] = e;
                }
            });
            worker.start();
            // The main looper is idled while the worker runs, so anything the job posts to the
            // main thread can proceed; join(5) bounds each wait.
            while (worker.isAlive()) {
                shadowOf(Looper.getMainLooper()).idle();
                worker.join(5);
            }
            shadowOf(Looper.getMainLooper()).idle();
            service.destroy();
            // A failure stops the loop and leaves later work queued; the job's own exception is
            // given as the cause.
            if (failure[0] != null) throw new AssertionError("job failed", failure[0]);
        }
    }
}
