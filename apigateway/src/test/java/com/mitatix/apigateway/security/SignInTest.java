/*
 * Posts the same event with two bearer tokens to the shared app. The analytics token passes with
 * 200, while the android token is signed in but lacks the needed role, so it gets 403 with a JSON
 * body.
 */
package com.mitatix.apigateway.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.mitatix.apigateway.WebApp;

import java.net.http.HttpResponse;

import org.junit.Test;

/** Callers without a token are refused by StartTest's request. */
public class SignInTest {

    @Test
    public void aSignedInCallerNeedsAnAllowedRole() throws Exception {
        String event = "{\"eventName\":\"open\"}";
        assertEquals(200, WebApp.shared().post("/service/analytics", "application/json", event,
                "Authorization", "Bearer analytics-token").statusCode());

        HttpResponse<String> refused = WebApp.shared().post("/service/analytics", "application/json", event,
                "Authorization", "Bearer android-token");
        assertEquals(403, refused.statusCode());
        // startsWith also accepts a charset suffix after the media type.
        assertTrue(refused.headers().firstValue("Content-Type").get().startsWith("application/json"));
    }
}
