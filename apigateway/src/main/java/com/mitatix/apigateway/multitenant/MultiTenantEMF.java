/*
 * Reads every row of the mg_tenant table through the gateway's own data source, then builds for
 * each tenant a separate JDBC data source, Hibernate JPA EntityManagerFactory and JDBC transaction
 * manager, all keyed by tenant id. The maps are filled once after construction and only read
 * afterwards. At request time the filter binds a TenantInfo under TENANT_ID to the thread, and the
 * inner transaction manager, installed on the AspectJ transaction aspect, reads that binding to
 * choose which tenant's manager runs each annotated transaction. The class also acts as the
 * TenantMapper, returning a tenant's factory, and supplies the per-tenant role for the request
 * wrapper.
 */
package com.mitatix.apigateway.multitenant;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.annotation.PostConstruct;
import javax.persistence.EntityManagerFactory;
import javax.sql.DataSource;

import org.hibernate.ejb.HibernatePersistence;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.datasource.DataSourceTransactionManager;
import org.springframework.jdbc.datasource.DriverManagerDataSource;
import org.springframework.orm.jpa.LocalContainerEntityManagerFactoryBean;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.TransactionDefinition;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.aspectj.AnnotationTransactionAspect;
import org.springframework.transaction.support.TransactionSynchronizationManager;
import org.springframework.util.Assert;

public class MultiTenantEMF implements ApplicationContextAware, TenantMapper {

    Logger log = LoggerFactory.getLogger(MultiTenantEMF.class);

    /**
     * Key under which the filter binds the TenantInfo with TransactionSynchronizationManager; the
     * filter also uses the same string as the request header name it reads.
     */
    public static final String TENANT_ID = "TenantId";
    private ApplicationContext applicationContext;

    private JdbcTemplate jdbcTemplate;

    /**
     * Keyed by tenant id; a lookup for an id that never loaded returns null, which the filter
     * passes on as a null mapping or role.
     */
    private Map<String, EntityManagerFactory> entityManagers = new HashMap<>();
    private Map<String, DataSource> dataSources = new HashMap<>();
    private Map<String, String> tenantRole = new HashMap<>();
    /**
     * Filled in createDataSource, before the factory is built, so a tenant whose factory fails to
     * build still has an entry here while the other three maps lack one.
     */
    private Map<String, PlatformTransactionManager> transactionManagers = new HashMap<>();

    /**
     * Column order matters: mapRow reads the columns by position 1 to 7 into the Tenant
     * constructor in this same order.
     */
    private static final String GET_TENANTS = "" +
            "select tenant_id," +
            "database_type," +
            "database_name," +
            "database_url," +
            "database_username," +
            "database_password," +
            "tenant_role" +
            " from mg_tenant";

    public MultiTenantEMF(DataSource mobGateDS) {
        Assert.notNull(mobGateDS, "DataSource required");
        this.jdbcTemplate = new JdbcTemplate(mobGateDS);
        // The aspect is a singleton, so from here on every AspectJ-woven transactional method
        // resolves its manager on each call through TenantTransactionManager rather than through
        // one fixed manager.
        AnnotationTransactionAspect.aspectOf().setTransactionManager(new TenantTransactionManager());
    }

    public EntityManagerFactory getEntityManagerFactoryForTenant(String tenant) {
        return entityManagers.get(tenant);
    }

    @Override
    public Object getTenantMappingById(String tenantId) {
        // The mapping returned is the tenant's EntityManagerFactory, which the filter stores in
        // TenantInfo.
        return getEntityManagerFactoryForTenant(tenantId);
    }

    public DataSource getDataSource(String tenant) {
        return dataSources.get(tenant);
    }

    @PostConstruct
    public void initializeEntityManagers() {
        // Runs once after construction; a failure of this query is outside the try below, so it
        // propagates and the bean fails to initialise.
        List<Tenant> tenants = getTenants();

        for (Tenant tenant : tenants) {
            // Each tenant is built inside its own try, so one bad row is logged and skipped while
            // the remaining tenants still load.
            try {
                log.debug("Processing tenant : " + tenant);
                Properties properties = getProperties(tenant);
                DataSource ds = createDataSource(tenant);

                LocalContainerEntityManagerFactoryBean containerEntityManagerFactoryBean =
                        new LocalContainerEntityManagerFactoryBean();
                containerEntityManagerFactoryBean.setJpaProperties(properties);
                containerEntityManagerFactoryBean.setPersistenceUnitName(properties.getProperty("hibernate.ejb.persistenceUnitName"));
                containerEntityManagerFactoryBean.setPersistenceProviderClass(HibernatePersistence.class);
                containerEntityManagerFactoryBean.setDataSource(ds);
                // The bean is not managed by Spring here, so afterPropertiesSet is called by hand
                // to actually build the factory; getNativeEntityManagerFactory then returns the
                // provider's raw factory rather than Spring's proxy.
                containerEntityManagerFactoryBean.afterPropertiesSet();

                EntityManagerFactory emf = containerEntityManagerFactoryBean.getNativeEntityManagerFactory();

                entityManagers.put(tenant.getTenantId(), emf);
                dataSources.put(tenant.getTenantId(), ds);
                log.debug("setting emf and ds in store for " + tenant.getTenantId());

                // Stored last, so a tenant only gets a role once its factory and data source are
                // in place.
                tenantRole.put(tenant.getTenantId(),tenant.getRole());

            } catch (Exception e) {
                log.error(e.getMessage(), e);
            }
        }
    }

    private DataSource createDataSource(Tenant tenant) {
        DriverManagerDataSource ds = new DriverManagerDataSource();
        ds.setUrl(tenant.getDbURL());
        ds.setUsername(tenant.getDbUsername());
        ds.setPassword(tenant.getDbPassword());
        // The driver class is chosen by a case-insensitive match on the type column; for example
        // "postgresql" selects org.postgresql.Driver, and an unlisted type leaves the driver class
        // unset.
        if ("MYSQL".equalsIgnoreCase(tenant.getDbType())) {
            ds.setDriverClassName("com.mysql.jdbc.Driver");
            log.debug("setting drive for mysql");
        } else if ("ORACLE".equalsIgnoreCase(tenant.getDbType())) {
            ds.setDriverClassName("oracle.jdbc.driver.OracleDriver");
        } else if ("MSSQL".equalsIgnoreCase(tenant.getDbType())) {
            ds.setDriverClassName("net.sourceforge.jtds.jdbc.Driver");
        } else if ("POSTGRESQL".equalsIgnoreCase(tenant.getDbType())) {
            ds.setDriverClassName("org.postgresql.Driver");
        } else {
            log.debug("setting drive for none");
        }
        // One DataSourceTransactionManager per tenant over the same data source, registered here
        // as a side effect of creating the data source.
        DataSourceTransactionManager dsTx =  new DataSourceTransactionManager();
        dsTx.setDataSource(ds);
        dsTx.afterPropertiesSet();
        transactionManagers.put(tenant.getTenantId(), dsTx);
        return ds;
    }

    private Properties getProperties(Tenant tenant) {
        Properties properties = new Properties();

        properties.put("javax.persistence.provider","org.hibernate.ejb.HibernatePersistence");
        properties.put("javax.persistence.transactionType", "RESOURCE_LOCAL");
        properties.put("hibernate.show_sql", "true");
        properties.put("hibernate.format_sql", "true");
        properties.put("transaction.factory_class","org.hibernate.transaction.JDBCTransactionFactory");
        // Gives each tenant's factory a distinct name equal to its tenant id.
        properties.put("hibernate.ejb.entitymanager_factory_name",tenant.getTenantId());
        // The type picks dialect and persistence unit name; for example "MySQL" yields
        // MySQL5Dialect and unit mySQLPU, which initializeEntityManagers passes to
        // setPersistenceUnitName. MSSQL and POSTGRESQL set no dialect property, and an unlisted
        // type sets no unit name, so that call then receives null.
        if ("MYSQL".equalsIgnoreCase(tenant.getDbType())) {
            properties.put("hibernate.dialect", "org.hibernate.dialect.MySQL5Dialect");
            properties.put("hibernate.ejb.persistenceUnitName", "mySQLPU");
            log.debug("Setting persistenceUnitName to MYSQL");
        } else if ("ORACLE".equalsIgnoreCase(tenant.getDbType())) {
            properties.put("hibernate.dialect", "org.hibernate.dialect.Oracle10gDialect");
            properties.put("hibernate.ejb.persistenceUnitName", "oraclePU");
            properties.put("javax.persistence.jdbc.driver","oracle.jdbc.driver.OracleDriver");
        } else if ("MSSQL".equalsIgnoreCase(tenant.getDbType())) {
            properties.put("hibernate.ejb.persistenceUnitName", "msSQLPU");
            properties.put("javax.persistence.jdbc.driver","net.sourceforge.jtds.jdbc.Driver");
        } else if ("POSTGRESQL".equalsIgnoreCase(tenant.getDbType())) {
            properties.put("hibernate.ejb.persistenceUnitName", "postgreSQLPU");
            properties.put("javax.persistence.jdbc.driver","org.postgresql.Driver");
        } else  {
            log.debug("Setting persistenceUnitName to NONE");
        }
        return properties;
    }

    /**
     * Returns null for a tenant id that was not loaded; the filter passes that null into the
     * request wrapper as the role.
     */
    public String getRoleForTenant(String tenant){
        return tenantRole.get(tenant);
    }

    private List<Tenant> getTenants() {
        return jdbcTemplate.query(GET_TENANTS, new RowMapper<Tenant>() {
            @Override
            public Tenant mapRow(ResultSet rs, int i) throws SQLException {
                // Arguments follow the constructor's order, which puts URL before username and
                // password, matching the select list.
                return new Tenant(
                        rs.getString(1),
                        rs.getString(2),
                        rs.getString(3),
                        rs.getString(4),
                        rs.getString(5),
                        rs.getString(6),
                        rs.getString(7));
            }
        });
    }

    @Override
    public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
        this.applicationContext=applicationContext;
    }

    /** Runs annotated transactions on the transaction manager of the tenant bound to the request. */
    private class TenantTransactionManager implements PlatformTransactionManager {
        /**
         * Looks up the TenantInfo the filter bound to this thread and returns that tenant's
         * manager; each of the three calls below resolves it anew.
         */
        private PlatformTransactionManager current() {
            TenantInfo tenantInfo = (TenantInfo) TransactionSynchronizationManager.getResource(TENANT_ID);
            PlatformTransactionManager manager = tenantInfo == null ? null : transactionManagers.get(tenantInfo.getTenantId());
            // With no tenant bound, or a tenant without a manager, this throws
            // IllegalStateException, so transactional code run outside a tenant request fails
            // before any transaction starts.
            Assert.state(manager != null, "No transaction manager for the tenant bound to this thread");
            return manager;
        }

        @Override
        public TransactionStatus getTransaction(TransactionDefinition definition) {
            return current().getTransaction(definition);
        }

        @Override
        public void commit(TransactionStatus status) {
            current().commit(status);
        }

        @Override
        public void rollback(TransactionStatus status) {
            current().rollback(status);
        }
    }

    /**
     * One row of mg_tenant as read by getTenants; its fields are set only by the constructor.
     */
    private static class Tenant {
        private String tenantId;
        private String dbType;
        private String dbName;
        private String dbUsername;
        private String dbPassword;
        private String dbURL;
        private String role;

        /**
         * Parameter order differs from the field order above: callers must pass the URL fourth,
         * then username, password and role.
         */
        private Tenant(String tenantId, String dbType, String dbName, String dbURL, String dbUsername, String dbPassword,String role) {
            this.tenantId = tenantId;
            this.dbType = dbType;
            this.dbName = dbName;
            this.dbPassword = dbPassword;
            this.dbURL = dbURL;
            this.dbUsername = dbUsername;
            this.role = role;
        }

        public String getDbUsername() {
            return dbUsername;
        }

        public String getTenantId() {
            return tenantId;
        }

        public String getDbType() {
            return dbType;
        }

        public String getDbName() {
            return dbName;
        }

        public String getDbPassword() {
            return dbPassword;
        }

        public String getDbURL() {
            return dbURL;
        }

        public String getRole() {
            return role;
        }

        // the password is masked because this is written to the log
        @Override
        public String toString() {
            return "Tenant{" +
                    "tenantId='" + tenantId + '\'' +
                    ", dbType='" + dbType + '\'' +
                    ", dbName='" + dbName + '\'' +
                    ", dbUsername='" + dbUsername + '\'' +
                    ", dbPassword='" + "****" + '\'' +
                    ", dbURL='" + dbURL + '\'' +
                    ", role='" + role + '\'' +
                    '}';
        }
    }
}
