/*
 * Checks that the retrieval service maps its one known public key to a fixed secret and returns
 * null for any key it does not know.
 */
package com.mitatix.apigateway.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class DefaultCustomSignedAuthenticationSecretKeyRetrievalServiceImplTest {

    @Test
    public void givesTheSecretOfAKnownPublicKeyOnly() {
        DefaultCustomSignedAuthenticationSecretKeyRetrievalServiceImpl service =
                new DefaultCustomSignedAuthenticationSecretKeyRetrievalServiceImpl();
        assertEquals("SECRET_KEY_PLACEHOLDER", service.retrieveSecretKey("wh2vK3y"));
        assertNull(service.retrieveSecretKey("unknown"));
    }
}
