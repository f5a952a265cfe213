/*
 * Checks that the running application answers 403 to an analytics POST that has no Authorization
 * header.
 */
package com.mitatix.apigateway;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StartTest {

    @Test
    public void aRequestWithoutCredentialsIsRefused() throws Exception {
        assertEquals(403, WebApp.shared().post("/service/analytics", "application/json", "{}").statusCode());
    }
}
