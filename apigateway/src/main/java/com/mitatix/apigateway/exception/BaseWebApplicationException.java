/*
 * Carries a second message beside the one WebApplicationException holds, and
 * GenericExceptionMapper sends both, as errorMessage and applicationMessage.
 */
package com.mitatix.apigateway.exception;

import javax.ws.rs.WebApplicationException;

/**
 * Base of the application's exceptions: an HTTP status with a message for the caller and one for
 * the application.
 */
public class BaseWebApplicationException extends WebApplicationException {
    private final String applicationMessage;

    public BaseWebApplicationException(int status, String errorMessage, String applicationMessage) {
        // WebApplicationException builds its Response from this status, so
        // getResponse().getStatus() returns it later.
        super(errorMessage, status);
        this.applicationMessage = applicationMessage;
    }

    public String getApplicationMessage() {
        return applicationMessage;
    }
}
