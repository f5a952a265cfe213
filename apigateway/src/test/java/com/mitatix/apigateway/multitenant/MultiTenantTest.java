/*
 * Starts its own web app after writing three tenant rows and checks three things: tenant role
 * checks, which tenants get an EntityManagerFactory, and that annotated transactions bind the
 * tenant's DataSource. A and B use the local database; DOWN points at port 1, which the test
 * expects to be unreachable. The rows are removed before the class and again after it.
 */
package com.mitatix.apigateway.multitenant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.mitatix.apigateway.WebApp;

import java.sql.Connection;
import java.sql.DriverManager;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.aspectj.AnnotationTransactionAspect;
import org.springframework.transaction.support.TransactionSynchronizationManager;

public class MultiTenantTest {
    /**
     * This test builds its own instance instead of using WebApp.shared(), because the tenant rows
     * must exist before start-up.
     */
    private static WebApp webApp;

    private static void sql(String statement) throws Exception {
        try (Connection connection = DriverManager.getConnection("jdbc:postgresql://localhost:5432/apigateway",
                "apigateway", "apigateway")) {
            connection.createStatement().execute(statement);
        }
    }

    @BeforeClass
    public static void startWithThreeTenants() throws Exception {
        String db = "'apigateway', 'jdbc:postgresql://localhost:5432/apigateway', 'apigateway', 'apigateway'";
        // Deleting first lets the insert succeed even if an earlier run stopped before its
        // cleanup.
        sql("DELETE FROM mg_tenant WHERE tenant_id IN ('A', 'B', 'DOWN')");
        // Columns by position: tenant id, database type, four connection values, then a role name
        // per tenant.
        sql("INSERT INTO mg_tenant VALUES ('A', 'POSTGRESQL', " + db + ", 'ROLE_TENANT_A'),"
                + " ('B', 'POSTGRESQL', " + db + ", 'ROLE_TENANT_B'),"
                + " ('DOWN', 'POSTGRESQL', 'none', 'jdbc:postgresql://localhost:1/none', 'x', 'x', 'ROLE_TENANT_DOWN')");
        webApp = new WebApp();
    }

    @AfterClass
    public static void stop() throws Exception {
        if (webApp != null) {
            webApp.stop();
        }
        sql("DELETE FROM mg_tenant WHERE tenant_id IN ('A', 'B', 'DOWN')");
    }

    private int trackAs(String token, String tenantId) throws Exception {
        return webApp.post("/service/analytics", "application/json", "{\"eventName\":\"open\"}",
                "Authorization", "Bearer " + token, "TenantId", tenantId).statusCode();
    }

    @Test
    public void aCallerNeedsTheRoleOfItsTenant() throws Exception {
        // The TenantId header picks the tenant. The A token passes for A but gets 403 for B, and a
        // token without the tenant role gets 403 even for A.
        assertEquals(200, trackAs("tenant-a-analytics-token", "A"));
        assertEquals(403, trackAs("tenant-a-analytics-token", "B"));
        assertEquals(403, trackAs("analytics-token", "A"));
    }

    @Test
    public void loadsEachReachableTenantAndSkipsTheOthers() {
        MultiTenantEMF tenants = webApp.bean(MultiTenantEMF.class);
        for (String tenant : new String[] {"A", "B"}) {
            assertNotNull(tenants.getEntityManagerFactoryForTenant(tenant));
            assertNotNull(tenants.getDataSource(tenant));
        }
        // DOWN is skipped instead of failing start-up, so the lookup for it returns null.
        assertNull(tenants.getEntityManagerFactoryForTenant("DOWN"));
    }

    @Test
    public void annotatedTransactionsRunOnTheDataSourceOfTheRequestsTenant() {
        MultiTenantEMF tenants = webApp.bean(MultiTenantEMF.class);
        PlatformTransactionManager manager =
                (PlatformTransactionManager) AnnotationTransactionAspect.aspectOf().getTransactionManager();
        for (String tenant : new String[] {"A", "B"}) {
            // getTransaction picks the bound tenant's DataSource; the binding must be undone after
            // rollback, or the next pass's bindResource throws because the key is already bound.
            TransactionSynchronizationManager.bindResource(MultiTenantEMF.TENANT_ID, new TenantInfo(tenant, null));
            // A null definition means the default transaction settings.
            TransactionStatus status = manager.getTransaction(null);
            assertTrue(TransactionSynchronizationManager.hasResource(tenants.getDataSource(tenant)));
            manager.rollback(status);
            TransactionSynchronizationManager.unbindResource(MultiTenantEMF.TENANT_ID);
        }
    }
}
