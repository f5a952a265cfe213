/*
 * Jersey asks this resolver for its Bean Validation configuration and gets a new default
 * ValidationConfig for every type it asks about.
 */
package com.mitatix.apigateway.util;

import javax.ws.rs.ext.ContextResolver;
import javax.ws.rs.ext.Provider;

import org.glassfish.jersey.server.validation.ValidationConfig;

/**
 * Gives Jersey's Bean Validation its configuration.
 */
@Provider
public class ValidationConfigurationContextResolver implements ContextResolver<ValidationConfig> {

	@Override
	public ValidationConfig getContext(final Class<?> type) {
		return new ValidationConfig();
	}
}
