/*
 * Checks how queued events are uploaded and how the client reacts to each batch answer, against a
 * local backend server. start() installs a batch route that records every request and replies with
 * the next scripted answer. It then registers the backend routes, starts the SDK on the server's
 * URL, listens for sign-outs, tracks three custom events a, b and c and runs pending jobs. Each
 * test scripts answers, flushes, runs jobs again and inspects the recorded batches, the event
 * storage and the session store. Answers are used in order, one per batch, so the first one goes
 * to the first batch sent.
 */
package com.ixlera.sdk.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static standin.StandInServer.Response.json;

import android.app.Application;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

import app.account.SessionFacade;
import app.account.SessionStoreProvider;
import app.account.model.auth.AccountListener;
import app.events.custom.CustomEvent;
import app.events.storage.sqlite.SqliteEventStorage;
import app.model.types.SignOutReason;
import app.sdk.SdkTestSupport;
import app.sdk.ShadowJobs;
import standin.BackendRoutes;
import standin.StandInServer;
import tracking.AppStartTracker;
import tracking.Tracker;

/** Uploads against the backend stand-in with scripted batch answers: the error answers the upload rules rest on, and the headers sent. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EventServiceTest {

    final ConcurrentLinkedQueue<StandInServer.Response> batchAnswers = new ConcurrentLinkedQueue<>();
    final List<StandInServer.Request> batches = new ArrayList<>();
    final List<SignOutReason> signOuts = new ArrayList<>();

    @Before
    public void start() throws Exception {
        SdkTestSupport.server = new StandInServer();
        // before the stand-in's own batch route, which takes each batch that no answer is scripted for
        SdkTestSupport.server.route("POST", "/v4/events/batch", request -> {
            batches.add(request);
            return batchAnswers.poll();
        });
        BackendRoutes.register(SdkTestSupport.server, null);
        SdkTestSupport.start(SdkTestSupport.server.baseUrl());
        SessionFacade.registerListener(new AccountListener() {
            public void onSignOut(SignOutReason reason) { signOuts.add(reason); }
            public void onProfileEvent() { }
        });
        for (String label : new String[] {"a", "b", "c"}) Tracker.track(new CustomEvent("test", label, null));
        ShadowJobs.runPending();
    }

    @After
    public void stop() {
        SdkTestSupport.stop();
    }

    @Test
    public void aBadRequestNamingListIndexesDropsThoseEventsAndTheRestAreSentAgain() throws Exception {
        batchAnswers.add(json(200, "{}"));
        // The error names list[1], the second event of the batch, which is b.
        batchAnswers.add(json(400, "{\"status\":400,\"errors\":[{\"field\":\"list[1]\",\"message\":\"bad label\"}]}"));
        Tracker.flush();
        ShadowJobs.runPending();
        // Three batches: the one answered 200, the a, b, c batch answered 400, and the resend
        // without b.
        assertEquals(3, batches.size());
        assertTrue(batches.get(1).body.matches(".*\"label\":\"a\".*\"label\":\"b\".*\"label\":\"c\".*"));
        String resent = batches.get(2).body;
        assertTrue(resent.contains("\"label\":\"a\"") && resent.contains("\"label\":\"c\"") && !resent.contains("\"label\":\"b\""));
        // The resend has no scripted answer and falls to the backend route; once it is accepted,
        // nothing is left stored.
        assertEquals(0, SqliteEventStorage.getInstance().getCount());
    }

    @Test
    public void aBadRequestForAnApplicationStartSentAloneDropsThatStartAndNotTheEventsBeforeIt() throws Exception {
        // An app start with origin REINITIALIZED is tracked and processed before the flush.
        Tracker.track(new AppStartTracker().buildAppStartedEvent("REINITIALIZED"));
        ShadowJobs.runPending();
        // list[0] is the start itself, which the first batch carries on its own.
        batchAnswers.add(json(400, "{\"status\":400,\"errors\":[{\"field\":\"list[0]\",\"message\":\"bad origin\"}]}"));
        Tracker.flush();
        ShadowJobs.runPending();
        assertTrue(batches.get(0).body.contains("\"origin\":\"REINITIALIZED\""));
        assertTrue(batches.get(1).body.matches(".*\"label\":\"a\".*\"label\":\"b\".*\"label\":\"c\".*"));
        // Only the start is dropped; a, b and c go out in the next batch and storage empties.
        assertEquals(0, SqliteEventStorage.getInstance().getCount());
    }

    @Test
    public void anUnauthorizedAnswerKeepsTheEventsAndRejectsTheClient() throws Exception {
        batchAnswers.add(json(200, "{}"));
        batchAnswers.add(json(401, "{\"status\":401}"));
        String uuid = SessionStoreProvider.getSessionStore().getSessionId();
        // Both are read before the flush because the 401 clears the session state.
        String token = SessionStoreProvider.getSessionStore().getCurrentState().getToken();
        Tracker.flush();
        ShadowJobs.runPending();
        assertEquals(2, batches.size());
        // The second batch is answered 401, so its three events stay stored.
        assertEquals(3, SqliteEventStorage.getInstance().getCount());
        assertNull(SessionStoreProvider.getSessionStore().getCurrentState());
        assertEquals(SignOutReason.CLIENT_REJECTED, signOuts.get(0));
        // The session id survives this rejection.
        assertEquals(uuid, SessionStoreProvider.getSessionStore().getSessionId());

        StandInServer.Request sent = batches.get(1);
        assertEquals("Bearer " + token, sent.header("Authorization"));
        assertEquals("4.4", sent.header("Api-Version"));
        assertEquals("test+app", sent.header("Application-Id"));
        assertEquals("Example Android SDK 4.6.2", sent.header("User-Agent"));
        // Only the start and end of Mobile-Info are checked: the platform and API level first, the
        // SDK version last.
        assertTrue(sent.header("Mobile-Info").matches("android;35;.*;4\\.6\\.2"));
    }

    @Test
    public void goneAlsoGivesTheClientANewUuid() throws Exception {
        batchAnswers.add(json(410, "{\"status\":410}"));
        String uuid = SessionStoreProvider.getSessionStore().getSessionId();
        // Sleeps to just past the next whole second: at 400 ms into a second it waits 610 ms.
        Thread.sleep(1010 - System.currentTimeMillis() % 1000); // a timestamp uuid changes by the second
        Tracker.flush();
        ShadowJobs.runPending();
        // Nothing was accepted here, so the first batch's event stays stored as well: four, where
        // the 401 test, whose first batch got 200, keeps three.
        assertEquals(4, SqliteEventStorage.getInstance().getCount());
        // Unlike 401, 410 replaces the session id.
        assertNotEquals(uuid, SessionStoreProvider.getSessionStore().getSessionId());
        assertEquals(SignOutReason.CLIENT_REJECTED, signOuts.get(0));
    }
}
