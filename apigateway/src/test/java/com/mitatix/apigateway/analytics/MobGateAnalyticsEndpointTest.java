/*
 * Sends analytics events over HTTP and checks what AnalyticsDataManager publishes. An extra
 * consumer, registered once per class, records events as pipe-joined strings in a queue. Only
 * application IDs starting with test- are recorded, so other traffic on the shared app cannot
 * disturb the order checks.
 */
package com.mitatix.apigateway.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.mitatix.apigateway.WebApp;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;

public class MobGateAnalyticsEndpointTest {
    /**
     * Header name and value of the token that the analytics endpoint accepts.
     */
    private static final String[] ANALYTICS = {"Authorization", "Bearer analytics-token"};
    private static final BlockingQueue<String> published = new LinkedBlockingQueue<>();

    @BeforeClass
    public static void observe() throws Exception {
        // Also proves that the logging consumer exists as a bean in the running context.
        assertNotNull(WebApp.shared().bean(LoggingAnalyticsDataConsumer.class));
        WebApp.shared().bean(AnalyticsDataManager.class).registerConsumer(event -> {
            if (event.getApplicationId().startsWith("test-")) {
                published.add(String.join("|", event.getApplicationId(), event.getDeviceId(), event.getPlatform(),
                        event.getEventName(), event.getEventTime()));
            }
        });
    }

    @Test
    public void tracksOneEvent() throws Exception {
        String event = "{\"applicationId\":\"test-app\",\"deviceId\":\"d1\",\"platform\":\"ios\","
                + "\"eventName\":\"open\",\"eventTime\":\"2026-12-16T10:00\"}";
        assertEquals(200, WebApp.shared().post("/service/analytics", "application/json", event, ANALYTICS).statusCode());
        // poll waits up to ten seconds, so the check still passes if publishing happens after the
        // response.
        assertEquals("test-app|d1|ios|open|2026-12-16T10:00", published.poll(10, TimeUnit.SECONDS));
    }

    @Test
    public void publishesTheFiveColumnRowsOfACsvInOrder() throws Exception {
        // Row 3 has three columns and must be skipped; row 2's quoted comma stays in its field,
        // giving "buy, now".
        String csv = "test-1,d1,android,open,t1\ntest-2,d2,ios,\"buy, now\",t2\ntest-x,d3,ios\ntest-3,d4,ios,close,t3\n";
        String body = "--B\r\nContent-Disposition: form-data; name=\"file\"; filename=\"events.csv\"\r\n"
                + "Content-Type: text/csv\r\n\r\n" + csv + "\r\n--B\r\nContent-Disposition: form-data; name=\"fileName\"\r\n\r\n"
                + "events.csv\r\n--B--\r\n";
        assertEquals(200, WebApp.shared().post("/service/analytics/bulk", "multipart/form-data; boundary=B", body,
                ANALYTICS).statusCode());
        assertEquals("test-1|d1|android|open|t1", published.poll(10, TimeUnit.SECONDS));
        assertEquals("test-2|d2|ios|buy, now|t2", published.poll(10, TimeUnit.SECONDS));
        assertEquals("test-3|d4|ios|close|t3", published.poll(10, TimeUnit.SECONDS));
        // No fourth event arrives within a second, which shows that the short row was dropped
        // instead of published.
        assertNull(published.poll(1, TimeUnit.SECONDS));
    }
}
