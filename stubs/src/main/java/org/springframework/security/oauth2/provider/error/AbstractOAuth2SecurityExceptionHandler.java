/*
 * Stand-in for the AbstractOAuth2SecurityExceptionHandler of the spring-security-oauth2 library,
 * which no registry here serves: the base of the gateway's access-denied handler, answering a
 * refused request with 403 and a JSON body naming the error.
 */
package org.springframework.security.oauth2.provider.error;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public abstract class AbstractOAuth2SecurityExceptionHandler {

    protected final void doHandle(HttpServletRequest request, HttpServletResponse response, Exception authException)
            throws IOException {
        response.setStatus(HttpServletResponse.SC_FORBIDDEN);
        response.setContentType("application/json");
        response.getWriter().write("{\"error\":\"access_denied\"}");
    }
}
