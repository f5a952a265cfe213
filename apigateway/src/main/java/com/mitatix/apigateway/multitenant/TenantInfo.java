/*
 * Immutable pair of a tenant id and the mapping object the filter got for it, bound to the thread
 * under TenantId.
 */
package com.mitatix.apigateway.multitenant;

public class TenantInfo {
    private final String tenantId;
    private final Object tenantInfo;

    public TenantInfo(String tenantId, Object tenantInfo) {
        this.tenantId = tenantId;
        this.tenantInfo = tenantInfo;
    }

    public String getTenantId() {
        return tenantId;
    }

    public Object getTenantInfo() {
        return tenantInfo;
    }
}
