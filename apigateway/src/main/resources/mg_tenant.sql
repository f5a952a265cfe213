-- The tenants that MultiTenantEMF loads at start: each one's database and the role its callers need.
CREATE TABLE IF NOT EXISTS mg_tenant (
    tenant_id         VARCHAR(64) PRIMARY KEY,
    database_type     VARCHAR(16) NOT NULL,
    database_name     VARCHAR(128),
    database_url      VARCHAR(512) NOT NULL,
    database_username VARCHAR(128),
    database_password VARCHAR(128),
    tenant_role       VARCHAR(128)
);
