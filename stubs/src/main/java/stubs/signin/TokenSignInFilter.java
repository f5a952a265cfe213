/*
 * Stand-in for the OAuth2 token check of a sign-in service, which is not rebuilt here: a Spring
 * Security filter that takes "Authorization: Bearer <token>", looks the token up in
 * stubs/signin-tokens.properties (token=comma-separated authorities) and signs the caller in as an
 * OAuth2Authentication with those authorities. An unknown or missing token signs nobody in.
 */
package stubs.signin;

import java.io.IOException;
import java.util.Properties;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.core.io.support.PropertiesLoaderUtils;
import org.springframework.security.core.authority.AuthorityUtils;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.security.oauth2.provider.OAuth2Authentication;
import org.springframework.security.oauth2.provider.OAuth2Request;
import org.springframework.web.filter.OncePerRequestFilter;

public class TokenSignInFilter extends OncePerRequestFilter {

    private final Properties tokens = PropertiesLoaderUtils.loadAllProperties("stubs/signin-tokens.properties");

    public TokenSignInFilter() throws IOException {
    }

    @Override
    protected void doFilterInternal(HttpServletRequest request, HttpServletResponse response, FilterChain chain)
            throws ServletException, IOException {
        String header = request.getHeader("Authorization");
        String token = header != null && header.startsWith("Bearer ") ? header.substring(7) : null;
        String authorities = token != null ? tokens.getProperty(token) : null;
        // An unknown token passes on unauthenticated here. Spring's
        // OAuth2AuthenticationProcessingFilter instead rejects an invalid token with a 401 answer.
        if (authorities != null) {
            OAuth2Request signedIn = new OAuth2Request(null, token,
                    AuthorityUtils.commaSeparatedStringToAuthorityList(authorities), true, null, null, null, null, null);
            SecurityContextHolder.getContext().setAuthentication(new OAuth2Authentication(signedIn, null));
        }
        chain.doFilter(request, response);
    }
}
