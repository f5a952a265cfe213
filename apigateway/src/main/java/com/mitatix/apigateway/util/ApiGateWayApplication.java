/*
 * Configures the Jersey application. It registers Spring request-scope support, JSON, gzip and
 * multipart handling, the proxy and analytics endpoints, validation configuration, the role-based
 * authorization feature and a generic exception mapper. The two Bean Validation properties put
 * validation errors in the response body and turn off the check on constraints of overridden
 * methods.
 */
package com.mitatix.apigateway.util;

import com.mitatix.apigateway.analytics.MobGateAnalyticsEndpoint;
import com.mitatix.apigateway.endpoint.GenericExceptionMapper;
import com.mitatix.apigateway.endpoint.ProxyEndPoint;
import com.mitatix.apigateway.security.MobGateRolesAllowedDynamicFeature;

import org.glassfish.jersey.jackson.JacksonFeature;
import org.glassfish.jersey.media.multipart.MultiPartFeature;
import org.glassfish.jersey.message.GZipEncoder;
import org.glassfish.jersey.server.ResourceConfig;
import org.glassfish.jersey.server.ServerProperties;
import org.glassfish.jersey.server.spring.scope.RequestContextFilter;

/**
 * This class is responsible for registration of all JaxRs resources and
 * providers to the JaxRs container.
 *
 */
public class ApiGateWayApplication extends ResourceConfig {

	public ApiGateWayApplication() {
		// Makes Spring request-scoped beans available while Jersey handles a request.
		this.register(RequestContextFilter.class);

		this.register(JacksonFeature.class);
		this.register(GZipEncoder.class);
		this.register(MultiPartFeature.class);

		this.register(ProxyEndPoint.class);
		this.register(MobGateAnalyticsEndpoint.class);

		this.register(ValidationConfigurationContextResolver.class);
		// Without this registration the RolesAllowed, PermitAll and DenyAll annotations on
		// resources would not be enforced.
		this.register(MobGateRolesAllowedDynamicFeature.class);
		this.register(GenericExceptionMapper.class);

		this.property(ServerProperties.BV_SEND_ERROR_IN_RESPONSE, true);
		this.property(ServerProperties.BV_DISABLE_VALIDATE_ON_EXECUTABLE_OVERRIDE_CHECK, true);
	}
}
