/*
 * Builds one JSON POST to the local stub server and checks that logRequest writes the request body
 * under VolleyManager's log tag. It then initializes the singleton with the application and
 * enqueues the request. The success and error listeners both store into the same AtomicReference,
 * so the wait ends on either outcome, and the cast to JSONObject fails if an error arrived.
 */
package com.telritec.mobile.common.manager;

import static org.junit.Assert.*;


import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.telritec.mobile.news.TestWait;
import com.telritec.mobile.news.TestServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.concurrent.atomic.AtomicReference;

/** A caller's JSON request through VolleyManager, to the local server and back. */
@RunWith(RobolectricTestRunner.class)
public class VolleyManagerTest {

    @Test
    public void enqueuedRequestBringsBackTheJson() throws Exception {
        // The stub server listens on port 8765, which the request URL hard-codes.
        TestServer.ensureStarted();
        AtomicReference<Object> answer = new AtomicReference<>();
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, "http://127.0.0.1:8765/news/webservices/menu",
                new JSONObject("{\"a\":1}"), answer::set, answer::set);
        VolleyManager.logRequest(request);
        assertTrue(ShadowLog.getLogsForTag(VolleyManager.TAG).stream().anyMatch(log -> log.msg.equals("BODY: {\"a\":1}")));

        VolleyManager.getInstance().init(RuntimeEnvironment.getApplication());
        VolleyManager.getInstance().enqueue(request);
        // TestWait runs the main looper between checks, which lets Volley's response reach the
        // listener.
        TestWait.until("the server's answer", () -> answer.get() != null);
        assertEquals("actu", ((JSONObject) answer.get()).getJSONArray("main").getJSONObject(0).getString("id"));
    }
}
