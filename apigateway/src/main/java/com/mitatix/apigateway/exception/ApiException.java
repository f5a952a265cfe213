/*
 * Adds a string error code to BaseWebApplicationException, and GenericExceptionMapper copies that
 * code into the JSON body.
 */
package com.mitatix.apigateway.exception;

/**
 * An error of an API call, with its HTTP status, message and error code.
 */
public class ApiException extends BaseWebApplicationException {
    private final String code;

    public ApiException(int status, String message, String code) {
        // One message serves as both the caller's and the application's text.
        super(status, message, message);
        this.code = code;
    }

    public ApiException(FrameworkAPIError error) {
        this(error.getHttpStatusCode(), error.getErrorMessage(), String.valueOf(error.getErrorCode()));
    }

    public String getCode() {
        return code;
    }
}
