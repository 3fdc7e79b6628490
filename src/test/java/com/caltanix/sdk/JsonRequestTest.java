package com.caltanix.sdk;

import android.os.Looper;

import com.caltanix.example.UnityHost;
import com.caltanix.sdk.internal.CGJsonRequest;
import com.caltanix.sdk.utils.NetworkUtils;
import com.caltanix.server.LocalServer;
import com.diandian.sdk.ddvolley.Request;
import com.diandian.sdk.ddvolley.Response;
import com.diandian.sdk.ddvolley.VolleyError;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class JsonRequestTest {
    private LocalServer server;

    @Before
    public void setUp() {
        server = LocalServer.start();
        UnityHost.launch();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void requestWithoutParametersIsSentAndAnswered() throws Exception {
        final Object[] result = new Object[1];
        NetworkUtils.add(new CGJsonRequest(Request.Method.POST, server.getUrl() + "/config", null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        result[0] = response;
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        result[0] = error;
                    }
                }));
        long deadline = System.currentTimeMillis() + 20000;
        while (result[0] == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(String.valueOf(result[0]), result[0] instanceof JSONObject);
        assertEquals(0, ((JSONObject) result[0]).getInt("status"));
        assertTrue(server.configRequests().get(0).isEmpty());
    }
}
