/*
 * Runs before the Spring context refreshes and appends an AllClassPathPropertySource at lowest
 * precedence, so its keys apply only where no other source defines them.
 */
package com.mitatix.apigateway.util;

import java.io.IOException;
import java.io.UncheckedIOException;

import org.springframework.context.ApplicationContextInitializer;
import org.springframework.context.ConfigurableApplicationContext;

/**
 * Adds the settings of every root-level .properties file to the context's environment, after the
 * system properties and environment variables, before the context refreshes.
 */
public class AllClassPathPropertySourceInitializer implements ApplicationContextInitializer<ConfigurableApplicationContext> {

	@Override
	public void initialize(final ConfigurableApplicationContext applicationContext) {
		try {
			applicationContext.getEnvironment().getPropertySources().addLast(new AllClassPathPropertySource());
		} catch (final IOException e) {
			// initialize may not throw the source constructor's checked IOException, so it is
			// rethrown unchecked, which aborts start-up.
			throw new UncheckedIOException(e);
		}
	}
}
