/*
 * Shared superclass that gives REST endpoints access to the Spring ApplicationContext.
 */
package com.mitatix.apigateway.endpoint;

import javax.ws.rs.core.Context;

import org.springframework.context.ApplicationContext;

/**
 * All endpoints extend this class, which exposes the ApplicationContext to them.
 */
public abstract class BaseEndPoint {

    /**
     * Injected through the Jersey {@link Context} annotation.
     */
    @Context
    protected ApplicationContext ctx;

    /**
     * Returns whatever Jersey injected, and null if the instance was never injected by Jersey.
     */
    protected ApplicationContext getApplicationContext() {
        return ctx;
    }
}
