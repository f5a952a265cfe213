/*
 * Binds the tenant named in a request's TenantId header to the current thread for the length of
 * that request, so that MultiTenantEMF's transaction manager can find that tenant's JDBC
 * transaction manager. It also wraps the request so the tenant_role header reports the role stored
 * for that tenant. Requests without the header pass through untouched.
 */
package com.mitatix.apigateway.filters;

import com.mitatix.apigateway.multitenant.MultiTenantEMF;
import com.mitatix.apigateway.multitenant.MultiTenantRoleRequestWrapper;
import com.mitatix.apigateway.multitenant.TenantInfo;
import com.mitatix.apigateway.multitenant.TenantMapper;

import java.io.IOException;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;
import org.springframework.transaction.support.TransactionSynchronizationManager;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.WebApplicationContextUtils;
import org.springframework.web.filter.OncePerRequestFilter;

public class MultiTenantSingleDBFilter extends OncePerRequestFilter {


    /**
     * Returning false from both overrides makes the binding also happen on async and error
     * dispatches, not only on the first dispatch.
     */
    @Override
    protected boolean shouldNotFilterAsyncDispatch() {
        return false;
    }

    @Override
    protected boolean shouldNotFilterErrorDispatch() {
        return false;
    }

    @Override
    protected void doFilterInternal(HttpServletRequest request, HttpServletResponse response, FilterChain filterChain)
            throws ServletException, IOException {
        ServletRequest wrappedRequest = request;
        String tenantId = request.getHeader("TenantId");
        Object tenantInfo = null;
        // A missing, empty or whitespace-only header skips all tenant handling.
        if (StringUtils.isNotBlank(tenantId)) {
            WebApplicationContext wac = WebApplicationContextUtils.getRequiredWebApplicationContext(getServletContext());
            TenantMapper mapper = wac.getBean(TenantMapper.class);
            if (mapper != null) {
                // With MultiTenantEMF as the mapper this is the tenant's EntityManagerFactory, or
                // null for an id that was not loaded.
                tenantInfo = mapper.getTenantMappingById(tenantId);
            }
            wrappedRequest = new MultiTenantRoleRequestWrapper(request, wac.getBean(MultiTenantEMF.class).getRoleForTenant(tenantId));
            // Spring's bindResource throws if the key is already bound, so any stale binding left
            // on this thread is removed first.
            if (TransactionSynchronizationManager.hasResource(MultiTenantEMF.TENANT_ID)) {
                TransactionSynchronizationManager.unbindResource(MultiTenantEMF.TENANT_ID);
            }
            TransactionSynchronizationManager.bindResource(MultiTenantEMF.TENANT_ID, new TenantInfo(tenantId, tenantInfo));
            try {
                filterChain.doFilter(wrappedRequest, response);
            } finally {
                TransactionSynchronizationManager.unbindResource(MultiTenantEMF.TENANT_ID);
            }
        } else {
            filterChain.doFilter(request, response);
        }
    }

}
