// Stands in for the host: entity access on JPA, one short transaction per call.
package org.fenlario.core.db;

import java.util.function.Function;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.EntityTransaction;

public class DatabaseFacade {
    private static DatabaseFacade instance;
    private final EntityManagerFactory emf;

    public DatabaseFacade(EntityManagerFactory emf) {
        this.emf = emf;
        instance = this;
    }

    static DatabaseFacade get() {
        return instance;
    }

    public EntityManagerFactory getEntityManagerFactory() {
        return emf;
    }

    // Runs the work in its own transaction; entities come back detached, as the callers expect.
    public <R> R tx(Function<EntityManager, R> work) {
        EntityManager em = emf.createEntityManager();
        EntityTransaction t = em.getTransaction();
        try {
            t.begin();
            R r = work.apply(em);
            t.commit();
            return r;
        } finally {
            if (t.isActive()) {
                t.rollback();
            }
            em.close();
        }
    }

    public void persist(Object entity) {
        tx(em -> {
            em.persist(entity);
            return null;
        });
    }

    public <T> T persistAndRefresh(T entity) {
        persist(entity);
        return reload(entity);
    }

    public void update(Object entity) {
        tx(em -> em.merge(entity));
    }

    public <T> T updateAndRefresh(T entity) {
        return tx(em -> em.merge(entity));
    }

    @SuppressWarnings("unchecked")
    public <T> T reload(T entity) {
        Object id = emf.getPersistenceUnitUtil().getIdentifier(entity);
        return (T) findById(id, entity.getClass());
    }

    public <T> T findByUuid(String uuid, Class<T> clazz) {
        return findById(uuid, clazz);
    }

    public <T> T findById(Object id, Class<T> clazz) {
        return tx(em -> em.find(clazz, id));
    }

    public boolean isExist(Object id, Class<?> clazz) {
        return findById(id, clazz) != null;
    }

    public void remove(Object entity) {
        removeByPrimaryKey(emf.getPersistenceUnitUtil().getIdentifier(entity), entity.getClass());
    }

    public void removeByPrimaryKey(Object id, Class<?> clazz) {
        tx(em -> {
            Object e = em.find(clazz, id);
            if (e != null) {
                em.remove(e);
            }
            return null;
        });
    }
}
