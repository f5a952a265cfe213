/*
 * A servlet filter that hands every request and response straight to the rest of the chain,
 * unchanged; its init and destroy only write a debug log line.
 */
package com.mitatix.apigateway.filters;

import java.io.IOException;
import java.security.Key;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MemcacheFilter  implements Filter {
    private static Logger logger = LoggerFactory.getLogger(MemcacheFilter.class);

    /**
     * Nothing is read or altered here, so the next filter or the servlet receives the exact
     * objects this filter was given.
     */
    public void doFilter(ServletRequest request, ServletResponse response, FilterChain filterChain) throws IOException, ServletException {
        filterChain.doFilter(request, response);
    }

    private Key getKeyGenerator(HttpServletRequest httpRequest) {
        return null;
    }

    public void init(FilterConfig filterConfig) throws ServletException {
        logger.debug("init");
    }
    public void destroy() {
        logger.debug("destroy");
    }

}
