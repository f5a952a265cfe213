/*
 * Turns any Throwable that reaches Jersey into a JSON map with an HTTP status. An exception that
 * already carries a response keeps its status and message, and gains code and applicationMessage
 * when its type has them. Anything else is logged with its stack trace and answered with the fixed
 * SERVER_ERROR status, code and message.
 */
package com.mitatix.apigateway.endpoint;

import com.mitatix.apigateway.exception.ApiException;
import com.mitatix.apigateway.exception.BaseWebApplicationException;
import com.mitatix.apigateway.exception.FrameworkAPIError;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.ext.ExceptionMapper;
import javax.ws.rs.ext.Provider;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Answers every exception thrown by a resource or filter as a JSON error with its HTTP status.
 */
@Provider
public class GenericExceptionMapper implements ExceptionMapper<Throwable> {
    private static Logger logger = LoggerFactory.getLogger(GenericExceptionMapper.class);

    @Override
    public Response toResponse(Throwable exception) {
        // LinkedHashMap keeps insertion order, so the fields are written in the order they are
        // put, with status last.
        Map<String, Object> error = new LinkedHashMap<>();
        int status;
        if (exception instanceof WebApplicationException) {
            status = ((WebApplicationException) exception).getResponse().getStatus();
            if (exception instanceof ApiException) {
                error.put("code", ((ApiException) exception).getCode());
            }
            error.put("errorMessage", exception.getMessage());
            // An ApiException passes both type tests, and its constructor gives the same text
            // twice, so its applicationMessage repeats errorMessage.
            if (exception instanceof BaseWebApplicationException) {
                error.put("applicationMessage", ((BaseWebApplicationException) exception).getApplicationMessage());
            }
        } else {
            // Only unexpected exceptions are logged, because a WebApplicationException is already
            // a deliberate answer.
            logger.error(exception.getMessage(), exception);
            status = FrameworkAPIError.SERVER_ERROR.getHttpStatusCode();
            // The numeric code is sent as a string, the same as ApiException's String code, so
            // callers see "code":"…" from both branches.
            error.put("code", String.valueOf(FrameworkAPIError.SERVER_ERROR.getErrorCode()));
            error.put("errorMessage", FrameworkAPIError.SERVER_ERROR.getErrorMessage());
        }
        error.put("status", status);
        return Response.status(status).entity(error).type(MediaType.APPLICATION_JSON_TYPE).build();
    }
}
