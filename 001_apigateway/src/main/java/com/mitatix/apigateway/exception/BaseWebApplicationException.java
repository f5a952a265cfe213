package com.mitatix.apigateway.exception;

import javax.ws.rs.WebApplicationException;

/**
 * Base of the application's exceptions: an HTTP status with a message for the caller and one for
 * the application.
 */
public class BaseWebApplicationException extends WebApplicationException {
    private final int status;
    private final String errorMessage;
    private final String applicationMessage;

    public BaseWebApplicationException(int status, String errorMessage, String applicationMessage) {
        super(errorMessage, status);
        this.status = status;
        this.errorMessage = errorMessage;
        this.applicationMessage = applicationMessage;
    }

    public int getStatus() {
        return status;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public String getApplicationMessage() {
        return applicationMessage;
    }
}
