/*
 * Builds a small Spring context where PostgreSQL backs a persistence unit named oraclePU, then
 * runs an OracleBaseRepository subclass through save, find, queries, update, saveOrUpdate and
 * delete. Each step is checked with plain SQL. Hibernate creates jpa_test_item at start and drops
 * it when the context closes.
 */
package com.mitatix.apigateway.oracle.dao.api.jpa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import javax.persistence.Entity;
import javax.persistence.EntityManagerFactory;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.sql.DataSource;

import org.hibernate.jpa.HibernatePersistenceProvider;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.DriverManagerDataSource;
import org.springframework.orm.jpa.JpaTransactionManager;
import org.springframework.orm.jpa.LocalContainerEntityManagerFactoryBean;
import org.springframework.transaction.support.TransactionTemplate;

/** A caller of OracleBaseRepository, with the local PostgreSQL behind the unit oraclePU. */
public class OracleBaseRepositoryTest {

    /**
     * The JPQL in the test refers to the entity name Item, while its rows go to jpa_test_item.
     */
    @Entity(name = "Item")
    @Table(name = "jpa_test_item")
    public static class Item implements Serializable {
        @Id
        private Long id;
        private String name;

        /**
         * JPA needs a public no-argument constructor to build objects from rows it reads back.
         */
        public Item() {
        }

        Item(Long id, String name) {
            this.id = id;
            this.name = name;
        }
    }

    /**
     * Fixes the repository's type parameter to Item; all behavior comes from OracleBaseRepository.
     */
    public static class ItemRepository extends OracleBaseRepository<Item> {
    }

    @Configuration
    public static class Caller {
        @Bean
        public DataSource dataSource() {
            return new DriverManagerDataSource("jdbc:postgresql://localhost:5432/apigateway", "apigateway", "apigateway");
        }

        @Bean
        public LocalContainerEntityManagerFactoryBean oraclePU(DataSource dataSource) {
            LocalContainerEntityManagerFactoryBean factory = new LocalContainerEntityManagerFactoryBean();
            // The unit is named oraclePU, the unit OracleBaseRepository works against.
            factory.setPersistenceUnitName("oraclePU");
            factory.setDataSource(dataSource);
            // Picks up Item from this test's package as a managed entity.
            factory.setPackagesToScan(OracleBaseRepositoryTest.class.getPackage().getName());
            factory.setPersistenceProviderClass(HibernatePersistenceProvider.class);
            factory.setJpaPropertyMap(Map.of("hibernate.hbm2ddl.auto", "create-drop"));
            return factory;
        }

        /**
         * Spring passes in the EntityManagerFactory produced by the oraclePU factory bean.
         */
        @Bean
        public TransactionTemplate transactionTemplate(EntityManagerFactory entityManagerFactory) {
            return new TransactionTemplate(new JpaTransactionManager(entityManagerFactory));
        }

        @Bean
        public ItemRepository itemRepository() {
            return new ItemRepository();
        }
    }

    private static AnnotationConfigApplicationContext context;
    private static ItemRepository repository;
    private static TransactionTemplate transaction;
    private static JdbcTemplate database;

    @BeforeClass
    public static void start() {
        context = new AnnotationConfigApplicationContext(Caller.class);
        repository = context.getBean(ItemRepository.class);
        transaction = context.getBean(TransactionTemplate.class);
        // Plain JDBC on the same DataSource reads what was committed, apart from any entity
        // manager.
        database = new JdbcTemplate(context.getBean(DataSource.class));
    }

    @AfterClass
    public static void stop() {
        context.close();
    }

    private static List<String> names() {
        // Ordered by id so that the expected lists follow row order.
        return database.queryForList("SELECT name FROM jpa_test_item ORDER BY id", String.class);
    }

    @Test
    public void savesFindsQueriesUpdatesAndDeletesRows() {
        // Each write runs in its own template transaction, so it is committed before names() reads
        // it.
        transaction.executeWithoutResult(status -> repository.save(new Item(1L, "one")));
        assertEquals(List.of("one"), names());
        assertEquals("one", repository.findById(Item.class, 1L).name);
        // An id with no row gives null, not an exception.
        assertNull(repository.findById(Item.class, 99L));
        assertEquals("one", repository.executeQuery("select i from Item i").get(0).name);
        // The native query selects a single column, so each row comes back as a bare value instead
        // of an array.
        assertEquals(List.of("one"), (List<?>) repository.executeNativeQuery("SELECT name FROM jpa_test_item"));

        // update renames row 1 to uno, and saveOrUpdate with the new id 2 inserts a row, so the
        // names read uno, then two.
        transaction.executeWithoutResult(status -> repository.update(new Item(1L, "uno")));
        transaction.executeWithoutResult(status -> repository.saveOrUpdate(new Item(2L, "two")));
        assertEquals(List.of("uno", "two"), names());

        // findById runs inside the same transaction, so delete receives a managed entity.
        transaction.executeWithoutResult(status -> repository.delete(repository.findById(Item.class, 1L)));
        assertEquals(List.of("two"), names());
    }
}
