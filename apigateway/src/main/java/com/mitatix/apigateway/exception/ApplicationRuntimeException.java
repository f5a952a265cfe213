/*
 * Error for internal failures: every instance carries HTTP 500, the fixed text "Internal System
 * error" and the message passed by the caller.
 */
package com.mitatix.apigateway.exception;

import javax.ws.rs.core.Response;

/**
 * Application exception reported as an internal system error (HTTP 500).
 */

public class ApplicationRuntimeException extends BaseWebApplicationException {
    public ApplicationRuntimeException(String applicationMessage) {
        super(Response.Status.INTERNAL_SERVER_ERROR.getStatusCode(), "Internal System error", applicationMessage);
    }
}
