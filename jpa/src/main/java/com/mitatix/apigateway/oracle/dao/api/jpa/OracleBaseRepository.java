/*
 * Generic JPA repository base that sends every find, query, persist, merge and remove call to one
 * container-injected EntityManager for the "oraclePU" unit. Subclasses get typed CRUD methods and
 * can reach the manager directly for custom queries.
 */
package com.mitatix.apigateway.oracle.dao.api.jpa;

import com.mitatix.apigateway.connector.db.common.SingleDBMultiTenantBase;

import java.io.Serializable;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;

/**
 * @param <T>
 *         class type
 *
 * @Description Base class for all entity implementation. This comes with
 * 		base operations for find,update,delete etc.
 */
public abstract class OracleBaseRepository<T extends Serializable> extends SingleDBMultiTenantBase {

    @PersistenceContext(unitName = "oraclePU")
    private EntityManager em;




    protected Class<T> entityClass;


    /**
     * Uses the class passed in, not the entityClass field; returns null when no row has this id.
     */
    public T findById(Class<T> entityClass, Long id) {
        return em.find(entityClass, id);
    }

    public List<T> findByQuery(final Query query) {
        return query.getResultList();
    }

    public List<T> executeQuery(final String query) {
        final Query q = em.createQuery(query);
        return q.getResultList();
    }

    public List<T> executeNativeQuery(final String query) {
        final Query q = em.createNativeQuery(query);
        return q.getResultList();
    }

    /**
     * Merge's returned managed copy is discarded, so later changes to the passed object are not
     * tracked; saveOrUpdate returns that copy.
     */
    public void update(T object) {
        em.merge(object);
    }

    /**
     * Remove only accepts a managed entity; a detached one makes JPA throw
     * IllegalArgumentException.
     */
    public void delete(T object) {
        em.remove(object);
    }

    public void save(T object) {
        em.persist(object);
    }

    public T saveOrUpdate(T object) {
        return em.merge(object);
    }

    protected EntityManager getEntityManager() {
        return em;
    }

}
