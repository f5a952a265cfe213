/*
 * Calls the access-denied handler directly with mock servlet objects and checks that it writes
 * status 403, content type application/json and an error of access_denied.
 */
package com.mitatix.apigateway.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.security.access.AccessDeniedException;

public class OAuth2JsonAccessDeniedHandlerTest {

    @Test
    public void answersARefusalWith403AndAJsonBody() throws Exception {
        MockHttpServletResponse response = new MockHttpServletResponse();
        // No server is needed; the handler is used like a plain object with an empty request.
        new OAuth2JsonAccessDeniedHandler().handle(new MockHttpServletRequest(), response,
                new AccessDeniedException("Access is denied"));
        assertEquals(403, response.getStatus());
        assertEquals("application/json", response.getContentType());
        assertTrue(response.getContentAsString().contains("\"error\":\"access_denied\""));
    }
}
