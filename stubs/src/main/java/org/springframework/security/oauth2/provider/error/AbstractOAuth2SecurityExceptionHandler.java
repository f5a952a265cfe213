/*
 * Stand-in for the AbstractOAuth2SecurityExceptionHandler of the spring-security-oauth2 library,
 * which no registry here serves: the base of the gateway's access-denied handler.
 */
package org.springframework.security.oauth2.provider.error;

public abstract class AbstractOAuth2SecurityExceptionHandler {
}
