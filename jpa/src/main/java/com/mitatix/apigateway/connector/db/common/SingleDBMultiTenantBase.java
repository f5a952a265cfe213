package com.mitatix.apigateway.connector.db.common;

/**
 * Base of the repositories of one database shared by the tenants.
 */
public abstract class SingleDBMultiTenantBase {
}
