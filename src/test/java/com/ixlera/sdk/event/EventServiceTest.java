package com.ixlera.sdk.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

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
import app.account.model.auth.AuthMode;
import app.events.custom.CustomEvent;
import app.events.storage.sqlite.SqliteEventStorage;
import app.model.types.SignOutReason;
import app.sdk.SdkTestSupport;
import app.sdk.ShadowJobs;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import tracking.Tracker;

/** Uploads against a scripted server: the error answers the upload rules rest on, and the headers sent. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EventServiceTest {

    final MockWebServer web = new MockWebServer();
    final ConcurrentLinkedQueue<MockResponse> batchAnswers = new ConcurrentLinkedQueue<>();
    final List<RecordedRequest> batches = new ArrayList<>();
    final List<SignOutReason> signOuts = new ArrayList<>();

    @Before
    public void start() throws Exception {
        web.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                if (request.getPath().endsWith("/anonymous"))
                    return json(200, "{\"token\":\"h.e30.s\",\"expiration\":" + (System.currentTimeMillis() / 1000 + 3600) + ",\"realm\":\"anonymous_client\"}");
                if (request.getPath().endsWith("/server/time")) return json(200, "{\"serverTime\":\"2030-01-01T00:00:00.000Z\"}");
                if (request.getPath().contains("/campaign-backend/")) return json(404, "{}");
                batches.add(request);
                MockResponse answer = batchAnswers.poll();
                return answer != null ? answer : json(200, "{}");
            }
        });
        web.start();
        SdkTestSupport.start(web.url("/").toString());
        SessionFacade.registerListener(new AuthMode() {
            public void onSignOut(SignOutReason reason) { signOuts.add(reason); }
            public void onProfileEvent() { }
        });
        for (String label : new String[] {"a", "b", "c"}) Tracker.track(new CustomEvent("test", label, null));
        ShadowJobs.runPending();
    }

    @After
    public void stop() throws Exception {
        web.shutdown();
        SdkTestSupport.stop();
    }

    static MockResponse json(int code, String body) {
        return new MockResponse().setResponseCode(code).setHeader("Content-Type", "application/json").setBody(body);
    }

    @Test
    public void aBadRequestNamingListIndexesDropsThoseEventsAndTheRestAreSentAgain() throws Exception {
        batchAnswers.add(json(200, "{}"));
        batchAnswers.add(json(400, "{\"status\":400,\"errors\":[{\"field\":\"list[1]\",\"message\":\"bad label\"}]}"));
        Tracker.flush();
        ShadowJobs.runPending();
        assertEquals(3, batches.size());
        assertTrue(batches.get(1).getBody().readUtf8().matches(".*\"label\":\"a\".*\"label\":\"b\".*\"label\":\"c\".*"));
        String resent = batches.get(2).getBody().readUtf8();
        assertTrue(resent.contains("\"label\":\"a\"") && resent.contains("\"label\":\"c\"") && !resent.contains("\"label\":\"b\""));
        assertEquals(0, SqliteEventStorage.getInstance().getCount());
    }

    @Test
    public void anUnauthorizedAnswerKeepsTheEventsAndRejectsTheClient() throws Exception {
        batchAnswers.add(json(200, "{}"));
        batchAnswers.add(json(401, "{\"status\":401}"));
        String uuid = SessionStoreProvider.getSessionStore().getSessionId();
        Tracker.flush();
        ShadowJobs.runPending();
        assertEquals(2, batches.size());
        assertEquals(3, SqliteEventStorage.getInstance().getCount());
        assertNull(SessionStoreProvider.getSessionStore().getCurrentState());
        assertEquals(SignOutReason.CLIENT_REJECTED, signOuts.get(0));
        assertEquals(uuid, SessionStoreProvider.getSessionStore().getSessionId());

        RecordedRequest sent = batches.get(1);
        assertEquals("Bearer h.e30.s", sent.getHeader("Authorization"));
        assertEquals("4.4", sent.getHeader("Api-Version"));
        assertEquals("test+app", sent.getHeader("Application-Id"));
        assertEquals("Example Android SDK 4.6.2", sent.getHeader("User-Agent"));
        assertTrue(sent.getHeader("Mobile-Info").matches("android;35;.*;4\\.6\\.2"));
    }

    @Test
    public void goneAlsoGivesTheClientANewUuid() throws Exception {
        batchAnswers.add(json(410, "{\"status\":410}"));
        String uuid = SessionStoreProvider.getSessionStore().getSessionId();
        Thread.sleep(1010 - System.currentTimeMillis() % 1000); // a timestamp uuid changes by the second
        Tracker.flush();
        ShadowJobs.runPending();
        assertEquals(4, SqliteEventStorage.getInstance().getCount());
        assertNotEquals(uuid, SessionStoreProvider.getSessionStore().getSessionId());
        assertEquals(SignOutReason.CLIENT_REJECTED, signOuts.get(0));
    }
}
