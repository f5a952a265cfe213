/*
 * Stand-in for the OAuth2Authentication of the spring-security-oauth2 library, which no registry
 * here serves: an authenticated Spring Security token whose authorities the gateway checks.
 */
package org.springframework.security.oauth2.provider;

import java.util.Collection;

import org.springframework.security.authentication.AbstractAuthenticationToken;
import org.springframework.security.core.GrantedAuthority;

public class OAuth2Authentication extends AbstractAuthenticationToken {

    private final String principal;

    public OAuth2Authentication(String principal, Collection<? extends GrantedAuthority> authorities) {
        super(authorities);
        this.principal = principal;
        setAuthenticated(true);
    }

    @Override
    public Object getCredentials() {
        return "";
    }

    @Override
    public Object getPrincipal() {
        return principal;
    }
}
