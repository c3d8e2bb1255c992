// Stands in for the host: a bulk update of one entity's rows (JPA criteria).
package org.fenlario.core.db;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;

import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.CriteriaUpdate;
import javax.persistence.criteria.Predicate;
import javax.persistence.criteria.Root;
import javax.persistence.metamodel.SingularAttribute;

public class SQL {
    private final Class<?> entity;
    private final List<BiFunction<CriteriaBuilder, Root<?>, Predicate>> conditions = new ArrayList<>();
    private final Map<SingularAttribute<?, ?>, Object> values = new LinkedHashMap<>();

    private SQL(Class<?> entity) {
        this.entity = entity;
    }

    public static SQL New(Class<?> entity) {
        return new SQL(entity);
    }

    public SQL eq(SingularAttribute<?, ?> attr, Object value) {
        conditions.add((cb, r) -> cb.equal(Q.path(r, attr), value));
        return this;
    }

    public SQL in(SingularAttribute<?, ?> attr, Collection<?> in) {
        conditions.add(Q.in(attr, in, false));
        return this;
    }

    public SQL set(SingularAttribute<?, ?> attr, Object value) {
        values.put(attr, value);
        return this;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public int update() {
        return DatabaseFacade.get().tx(em -> {
            CriteriaBuilder cb = em.getCriteriaBuilder();
            CriteriaUpdate u = cb.createCriteriaUpdate(entity);
            Root<?> root = u.from(entity);
            values.forEach((attr, v) -> u.set(Q.path(root, attr), v));
            u.where(Q.where(conditions, cb, root));
            return em.createQuery(u).executeUpdate();
        });
    }
}
