package com.mitatix.apigateway.wrapper;

import javax.servlet.http.HttpServletRequest;

import org.springframework.context.ApplicationContext;

/**
 * Common class for handling unwrapping of incoming DTO payloads.
 */
public interface APIUnwrapper<T> {

	/**
	 * Builds a T from the incoming request. The Spring context is passed in for bean lookups.
	 */
	public T unwrap(final HttpServletRequest request, final ApplicationContext context);

}
