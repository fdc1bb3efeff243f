/*
 * Queues analytics events in local storage and uploads them in batches on a JobIntentService
 * worker. The static addEvent and flushEvents helpers build intents tagged with an action and
 * enqueue them, and onHandleWork dispatches on that action to enqueueEvent or sendEvents.
 * sendEvents reads batches from eventQueue, shifts each event time through clock, and posts them
 * through eventApi. It removes them from storage on success and lets handleServerError decide
 * whether to drop rejected events and keep going. The three collaborators are assigned in onCreate
 * only when enabled is true, so the work methods depend on onCreate having run with an SDK context
 * available.
 */
package com.ixlera.sdk.event;

import android.content.Context;
import android.content.Intent;

import api.error.ApiFailure;
import api.error.ErrorBody;
import api.error.FieldErrorDetail;
import app.sdk.AppSdk;
import app.sdk.util.DebugLogger;
import app.utils.Logger;
import app.account.SessionStoreProvider;
import app.security.ServerTime;
import tracking.AnalyticsEvent;
import app.events.remote.impl.EventBatchSender;
import app.events.remote.impl.EventBatchSenderImpl;
import app.events.storage.EventStorage;
import app.events.storage.sqlite.SqliteEventStorage;
import app.events.storage.sqlite.StoredEvent;

import androidx.core.app.JobIntentService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.ResponseBody;

import retrofit2.Response;

/**
 * Service used to send {@link AnalyticsEvent}s to the server synchronously.
 */
public class EventService extends JobIntentService {

    /**
     * Storage, sender and clock come from singletons in onCreate and stay null when enabled is
     * false.
     */
    public EventStorage eventQueue;
    public EventBatchSender eventApi;
    public ServerTime clock;

    /**
     * This is evaluated at construction, before onCreate. When false, onCreate leaves eventQueue,
     * eventApi and clock null, and onHandleWork() ignores all work.
     */
    public boolean enabled = isConfigured();

    /**
     * The action name of the flush work.
     */
    private static final String FLUSH_EVENTS_TASK_ACTION = "flush";

    /**
     * The action name of the add event work.
     */
    private static final String ADD_EVENT_TASK_ACTION = "add_event";

    /**
     * Enqueues sending of all stored events.
     * @param context Application context
     */
    public static void flushEvents(Context context) {
        Intent intent = new Intent();
        intent.setAction(FLUSH_EVENTS_TASK_ACTION);
        enqueueWork(context, intent);
    }

    /**
     * Used to enqueue work to synchronous executed task.
     * @param context   Application context.
     * @param work      Intent containing the type of task and optionally data to process.
     */
    public static void enqueueWork(Context context, Intent work) {
        // JobIntentService expects one job id for all work of a service class, so every intent is
        // enqueued under this fixed id.
        enqueueWork(context, EventService.class, 420, work);
    }

    /**
     * Enqueues the {@link AnalyticsEvent} to be stored and sent.
     * @param context Application context
     * @param event   Event for send
     */
    public static void addEvent(Context context, AnalyticsEvent event) {
        Intent intent = new Intent();
        intent.setAction(ADD_EVENT_TASK_ACTION);
        // The event travels as a Serializable extra under the key "event" and is read back under
        // the same key in onHandleWork.
        intent.putExtra("event", event);
        enqueueWork(context, intent);
    }

    @Override
    public void onHandleWork(Intent intent) {
        // When disabled, all work is dropped without logging, and intents whose action is neither
        // add_event nor flush are ignored as well.
        if (enabled) {
            String action = intent.getAction();
            if (ADD_EVENT_TASK_ACTION.equals(action)) {
                AnalyticsEvent event = null;
                // If reading or casting the extra throws, the whole stored queue is cleared, not
                // just this event, and nothing is added.
                try {
                    event = (AnalyticsEvent) intent.getSerializableExtra("event");
                } catch (Exception e) {
                    e.printStackTrace();
                    DebugLogger.info("Removing events...");
                    eventQueue.clear();
                }
                if (event != null) {
                    enqueueEvent(event);
                }
            } else if (FLUSH_EVENTS_TASK_ACTION.equals(action)) {
                // Flush work is forced past sendThreshold, but a missing server time sync can
                // still stop it in sendEvents.
                sendEvents(true);
            }
        }
    }

    @Override
    public boolean onStopCurrentWork() {
        return super.onStopCurrentWork();
    }

    /**
     * Stores the event in the queue and sends the queue if the event was stored.
     * @param event Event for enqueue
     */
    public final void enqueueEvent(AnalyticsEvent event) {
        Logger.debug(this, "Event count = " + eventQueue.getCount());
        // A send attempt follows only when storage accepted the event, and that attempt is
        // unforced, so it still waits for sendThreshold.
        boolean isEnqueued = eventQueue.addEvent(event);
        if (isEnqueued) {
            sendEvents(false);
        }
    }

    /**
     * Used to send all events to server.
     * Synchronize task.
     */
    public final void sendEvents(boolean isForced) {
        long queueSize = eventQueue.getCount();
        DebugLogger.info("Events queue size: " + queueSize);
        // When server time is required and not yet synced, this only starts a fetch and sends
        // nothing, leaving events stored for a later call. Otherwise an unforced call needs at
        // least sendThreshold events: with a threshold of 10 and 7 queued, it returns here.
        if (!clock.isSynced() && AppSdk.settings.tracker.requireServerTime) {
            clock.fetchServerTime();
            return;
        } else if (!(isForced || queueSize >= AppSdk.settings.tracker.sendThreshold)) {
            return;
        }
        DebugLogger.info("Sending events started");

        // The count is reloaded after each batch, so the loop ends when storage is empty or at the
        // first early return on failure.
        while (queueSize > 0) {
            List<StoredEvent> storedEvents = eventQueue.getEvents(AppSdk.settings.tracker.batchLimit);
            List<AnalyticsEvent> events = new ArrayList<>(storedEvents.size());
            StoredEvent appStartStoredEvent = null;

            // Times are adjusted only on the in-memory copies. An application start event ends the
            // scan and is then sent alone, so entries collected before it are not sent and stay
            // stored for the next pass.
            for (StoredEvent storedEvent : storedEvents) {
                AnalyticsEvent entry = storedEvent.getEvent();
                entry.setTime(clock.adjust(entry.getTime()));
                if (entry.getAction() != null && entry.getAction().equals("client.applicationStarted")) {
                    appStartStoredEvent = storedEvent;
                    break;
                }
                events.add(entry);
            }

            boolean isOneEventOnly = appStartStoredEvent != null;
            Response<ResponseBody> response;

            // Any exception from the blocking request ends the whole flush, with the current batch
            // still stored.
            try {
                response = sendRequest(isOneEventOnly, appStartStoredEvent, events);
            } catch (Exception e) {
                e.printStackTrace();
                Logger.error(this, "Failed to send events: " + e.getMessage());
                DebugLogger.error("Sending events failed due to connection error");
                return;
            }
            // On success the sent events are removed. On rejection, handleServerError returns true
            // only after removing the offending events, and the loop then carries on with what
            // remains.
            if (response.isSuccessful()) {
                onEventsSent(isOneEventOnly, appStartStoredEvent, storedEvents);
            } else {
                // A rejected application start was sent alone, so the error indexes count in it.
                if (!handleServerError(response, isOneEventOnly ? Collections.singletonList(appStartStoredEvent) : storedEvents)) {
                    return;
                }
            }
            queueSize = eventQueue.getCount();
        }
        DebugLogger.info("Sending events finished");
    }

    /**
     * In the single-event case only the application start event is removed and the stored sign-out
     * reason is cleared. Otherwise every event read for the batch is removed.
     */
    public final void onEventsSent(boolean isOneEventOnly, StoredEvent appStartStoredEvent, List<StoredEvent> storedEvents) {
        if (isOneEventOnly) {
            eventQueue.removeEvent(appStartStoredEvent);
            SessionStoreProvider.getSessionStore().clearSignOutReason();
        } else {
            eventQueue.removeEvents(storedEvents);
        }
        DebugLogger.info("Sending events succeed");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // enabled was fixed when the service was constructed, so a service created without a
        // context keeps null collaborators for its whole life.
        if (this.enabled) {
            eventApi = EventBatchSenderImpl.getInstance();
            eventQueue = SqliteEventStorage.getInstance();
            clock = ServerTime.getInstance();
        }
        Logger.debug(this, "### onCreate ### " + this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.debug(this, "### onDestroy ### " + this);
    }

    /**
     * Returns false both when the SDK context is null and when AppSdk.getContext throws
     * NullPointerException.
     */
    public final boolean isConfigured() {
        try {
            return AppSdk.getContext() != null;
        } catch (NullPointerException e) {
            return false;
        }
    }

    /**
     * Returns true only for a BAD_REQUEST response whose field errors all point at list indexes it
     * could remove, which tells sendEvents to continue. Every other status returns false and stops
     * sending, including UNAUTHORIZED, which is only logged.
     */
    public final boolean handleServerError(Response<ResponseBody> response, List<StoredEvent> storedEvents) {
        Logger.error(this, "Failed to send events. Server error: " + response.code());
        ApiFailure apiFailure = new ApiFailure(response);
        switch (apiFailure.getErrorStatus()) {
            case BAD_REQUEST:
                ErrorBody errorBody = apiFailure.getErrorBody();
                try {
                    List<FieldErrorDetail> listError = errorBody.getErrors();
                    // An empty error list drops the whole batch and then falls through to return
                    // true.
                    if (listError.isEmpty()) {
                        eventQueue.removeEvents(storedEvents);
                    }
                    for (FieldErrorDetail fieldError : listError) {
                        // A field name such as list[123] points at a batch position. substring(5,
                        // length - 1) strips the five characters "list[" and the closing bracket
                        // to give 123, which indexes storedEvents.
                        String regex = "\\blist\\b\\[\\d+]"; // example: list[123]
                        String fieldName = fieldError.getField();
                        // A null or non-matching field name stops handling with false, but events
                        // already removed for earlier errors stay removed.
                        if (fieldName == null) return false;
                        Pattern pattern = Pattern.compile(regex);
                        Matcher matcher = pattern.matcher(fieldName);
                        if (matcher.find()) {
                            int listValue = Integer.parseInt(matcher.group().substring(5, matcher.group().length() - 1));
                            DebugLogger.error("Sending event:\n" + storedEvents.get(listValue).getEvent() + "\nfailed with message: " + fieldError.getMessage());
                            eventQueue.removeEvent(storedEvents.get(listValue));
                        } else {
                            return false;
                        }
                    }
                } catch (Exception e) {
                    // This path returns false. It is reached by a null body or error list, an
                    // index past the end of the batch, or a number too large to parse.
                    Logger.debug(this, e.toString());
                    if (errorBody != null)
                        DebugLogger.error(errorBody.toString());
                    return false;
                }
                DebugLogger.error("Sending events failed");
                return true;
            case UNAUTHORIZED:
                DebugLogger.error("Sending events failed due to invalid Api Key");
        }
        return false;
    }

    /**
     * blockingGet makes the upload synchronous on the calling thread, and failures surface as
     * exceptions that sendEvents catches.
     */
    public final Response<ResponseBody> sendRequest(boolean isOneEventOnly, StoredEvent appStartStoredEvent, List<AnalyticsEvent> events) {
        return isOneEventOnly
                ? eventApi.sendBatch(Collections.singletonList(appStartStoredEvent.getEvent())).blockingGet()
                : eventApi.sendBatch(events).blockingGet();
    }
}
