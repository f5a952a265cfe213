/*
 * Resolves a tenant id to a mapping object, which the filter stores in TenantInfo.
 */
package com.mitatix.apigateway.multitenant;

public interface TenantMapper {
    Object getTenantMappingById(String tenantId);
}
