/*
 * Decides, for each resource method, which authorization filter Jersey attaches. The choice
 * follows DenyAll, RolesAllowed and PermitAll on the method, then RolesAllowed on the class. The
 * attached filter first checks an optional tenant_role header against the caller's roles. It then
 * requires the caller to hold at least one allowed role, matched through the security context or,
 * ignoring case, against the authorities of the OAuth2Authentication principal. Any failure throws
 * ForbiddenException; a method with PermitAll, or with none of these annotations on method or
 * class, gets no filter.
 */
package com.mitatix.apigateway.security;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import javax.annotation.Priority;
import javax.annotation.security.DenyAll;
import javax.annotation.security.PermitAll;
import javax.annotation.security.RolesAllowed;
import javax.ws.rs.ForbiddenException;
import javax.ws.rs.Priorities;
import javax.ws.rs.container.ContainerRequestContext;
import javax.ws.rs.container.ContainerRequestFilter;
import javax.ws.rs.container.DynamicFeature;
import javax.ws.rs.container.ResourceInfo;
import javax.ws.rs.core.FeatureContext;

import org.apache.commons.lang.StringUtils;
import org.glassfish.jersey.server.model.AnnotatedMethod;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.oauth2.provider.OAuth2Authentication;

/**
 * Helpful for ACL by providing the Role == Tenant
 *
 */
public class MobGateRolesAllowedDynamicFeature implements DynamicFeature {

	@Override
	public void configure(final ResourceInfo resourceInfo, final FeatureContext configuration) {
		final AnnotatedMethod am = new AnnotatedMethod(resourceInfo.getResourceMethod());

		// DenyAll on the method takes precedence over RolesAllowed and PermitAll
		if (am.isAnnotationPresent(DenyAll.class)) {
			// The no-argument filter is in deny-all mode, so every request to this method is
			// forbidden.
			configuration.register(new RolesAllowedRequestFilter());
			return;
		}

		// RolesAllowed on the method takes precedence over PermitAll
		final RolesAllowed ra = am.getAnnotation(RolesAllowed.class);
		if (ra != null) {
			// Returning here keeps a class-level RolesAllowed from registering a second filter.
			configuration.register(new RolesAllowedRequestFilter(ra.value()));
			return;
		}

		// PermitAll takes precedence over RolesAllowed on the class
		if (am.isAnnotationPresent(PermitAll.class)) {
			// Do nothing.
			return;
		}

		// DenyAll can't be attached to classes

		// RolesAllowed on the class takes precedence over PermitAll
		final RolesAllowed annotation = resourceInfo.getResourceClass().getAnnotation(RolesAllowed.class);
		if (annotation != null) {
			// Class-level roles apply only when the method carries none of the three annotations.
			configuration.register(new RolesAllowedRequestFilter(annotation.value()));
		}
	}

	/**
	 * Its mode is fixed at construction: either deny everything, or admit a caller holding any one
	 * of rolesAllowed.
	 */
	@Priority(Priorities.AUTHORIZATION) // authorization filter - should go after any authentication filters
	private static class RolesAllowedRequestFilter implements ContainerRequestFilter {

		private final boolean denyAll;
		private final String[] rolesAllowed;

		RolesAllowedRequestFilter() {
			this.denyAll = true;
			this.rolesAllowed = null;
		}

		RolesAllowedRequestFilter(final String[] rolesAllowed) {
			this.denyAll = false;
			// A null list becomes empty, so the role loop never runs and the request is forbidden.
			this.rolesAllowed = (rolesAllowed != null) ? rolesAllowed : new String[] {};
		}

		@Override
		public void filter(final ContainerRequestContext requestContext) throws IOException {

			if (!this.denyAll) {
				// The tenant check throws on its own when it fails, but passing it does not admit
				// the request; a listed role must still match below.
				this.checkTenantRole(requestContext);
				Collection<GrantedAuthority> grantedAuthorities = null;
				// Without a principal only isUserInRole is consulted.
				if (requestContext.getSecurityContext().getUserPrincipal() != null) {
					grantedAuthorities = ((OAuth2Authentication) requestContext.getSecurityContext().getUserPrincipal())
							.getAuthorities();
				}

				// Example: rolesAllowed {"admin","tenantA"} with an authority "TENANTA" fails
				// "admin", then matches "tenantA" by equalsIgnoreCase and returns.
				for (final String role : this.rolesAllowed) {

					if (requestContext.getSecurityContext().isUserInRole(role)) {
						return;
					}
					if (grantedAuthorities != null) {
						for (final GrantedAuthority grantedAuthority : grantedAuthorities) {
							if (grantedAuthority.getAuthority().equalsIgnoreCase(role)) {
								return;
							}
						}
					}
				}
			}

			// Reached in deny-all mode or when no allowed role matched.
			throw new ForbiddenException();
		}

		/**
		 * In case the tenant isn't same as role for performing actions specific for
		 * tenant.
		 * 
		 * @param requestContext
		 */
		private void checkTenantRole(final ContainerRequestContext requestContext) {
			// A missing or blank header skips the tenant check entirely.
			String tenantRole = requestContext.getHeaderString("tenant_role");

			if (StringUtils.isNotBlank(tenantRole)) {
				tenantRole = this.ignoreDuplicateTenantRole(tenantRole);
				final String[] rolesAllowed = { tenantRole };

				Collection<GrantedAuthority> grantedAuthorities = null;
				if (requestContext.getSecurityContext().getUserPrincipal() != null) {
					grantedAuthorities = ((OAuth2Authentication) requestContext.getSecurityContext().getUserPrincipal())
							.getAuthorities();
				}

				for (final String role : rolesAllowed) {

					if (requestContext.getSecurityContext().isUserInRole(role)) {
						return;
					}
					if (grantedAuthorities != null) {
						for (final GrantedAuthority grantedAuthority : grantedAuthorities) {
							if (grantedAuthority.getAuthority().equalsIgnoreCase(role)) {
								return;
							}
						}
					}
				}

				// A caller holding an allowed role is still refused here if it has no authority
				// equal to the header value.
				throw new ForbiddenException();

			}
		}

		/**
		 * Splits on commas and, with two or more entries, returns whichever the HashSet yields
		 * first, not necessarily the first in the header; "t1,t1" gives "t1". Entries are not
		 * trimmed, and a single value comes back unchanged.
		 */
		private String ignoreDuplicateTenantRole(final String tenantRole) {
			final String[] stringArray = tenantRole.split(",");
			if (stringArray.length > 1) {
				final Set<String> tenantRoleSet = new HashSet<String>(Arrays.asList(stringArray));
				final Iterator<String> iterator = tenantRoleSet.iterator();
				while (iterator.hasNext()) {
					return iterator.next();
				}
			}
			return tenantRole;

		}
	}

}
