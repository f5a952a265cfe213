/*
 * Turns an access-denied failure for an authenticated request into an OAuth2 error response by
 * handing it to the inherited handling of Spring Security OAuth2's exception handler base class.
 */
package com.mitatix.apigateway.security;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.security.access.AccessDeniedException;
import org.springframework.security.oauth2.provider.error.AbstractOAuth2SecurityExceptionHandler;
import org.springframework.security.web.access.AccessDeniedHandler;

/**
 * Spring Security calls handle when an authenticated request is refused access.
 */
public class OAuth2JsonAccessDeniedHandler extends AbstractOAuth2SecurityExceptionHandler
		implements AccessDeniedHandler {

	@Override
	public void handle(final HttpServletRequest httpServletRequest, final HttpServletResponse httpServletResponse,
			final AccessDeniedException e) throws IOException, ServletException {
		// doHandle translates the exception into an OAuth2 error body and status, then writes both
		// to the response through the base class's translator and renderer.
		doHandle(httpServletRequest, httpServletResponse, e);
	}
}
