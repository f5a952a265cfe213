/*
 * Wraps a request so that the tenant_role header, matched in any letter case, always reports the
 * role given at construction and hides any value the client sent under that name; every other
 * header comes from the wrapped request.
 */
package com.mitatix.apigateway.multitenant;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

public class MultiTenantRoleRequestWrapper extends HttpServletRequestWrapper {
    public static final String ROLE_HEADER_NAME = "tenant_role";
    private final String role;

    public MultiTenantRoleRequestWrapper(HttpServletRequest request, String role) {
        super(request);
        this.role = role;
    }

    @Override
    public String getHeader(String name) {
        if (ROLE_HEADER_NAME.equalsIgnoreCase(name)) {
            return role;
        }
        return super.getHeader(name);
    }

    @Override
    public Enumeration getHeaders(String name) {
        // Returns a one-element enumeration holding the role, which is null when the tenant had no
        // role.
        if (ROLE_HEADER_NAME.equalsIgnoreCase(name)) {
            List<String> list = new ArrayList<String>();
            list.add(role);
            return Collections.enumeration(list);
        }
        return super.getHeaders(name);
    }

    @Override
    public Enumeration getHeaderNames() {
        List list = Collections.list(super.getHeaderNames());
        // The name is appended without checking, so a request that already carried tenant_role
        // lists it twice.
        list.add(ROLE_HEADER_NAME);
        return Collections.enumeration(list);
    }
}
