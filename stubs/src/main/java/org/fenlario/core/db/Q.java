// Stands in for the host: a query on one entity built from metamodel attributes (JPA criteria).
package org.fenlario.core.db;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.BiFunction;

import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.CriteriaQuery;
import javax.persistence.criteria.Order;
import javax.persistence.criteria.Path;
import javax.persistence.criteria.Predicate;
import javax.persistence.criteria.Root;
import javax.persistence.metamodel.SingularAttribute;

public class Q {
    private final Class<?> entity;
    private final List<BiFunction<CriteriaBuilder, Root<?>, Predicate>> conditions = new ArrayList<>();
    private SingularAttribute<?, ?> selected;
    private SingularAttribute<?, ?> descending;
    private Integer limit;

    private Q(Class<?> entity) {
        this.entity = entity;
    }

    public static Q New(Class<?> entity) {
        return new Q(entity);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    static Path<Object> path(Root<?> root, SingularAttribute attr) {
        return root.get(attr);
    }

    // Shared with SQL: the condition list as JPA predicates.
    static Predicate[] where(List<BiFunction<CriteriaBuilder, Root<?>, Predicate>> conditions, CriteriaBuilder cb, Root<?> root) {
        return conditions.stream().map(c -> c.apply(cb, root)).toArray(Predicate[]::new);
    }

    static BiFunction<CriteriaBuilder, Root<?>, Predicate> in(SingularAttribute<?, ?> attr, Collection<?> values, boolean not) {
        return (cb, r) -> {
            // An empty IN matches nothing, an empty NOT IN everything.
            Predicate p = values.isEmpty() ? cb.disjunction() : path(r, attr).in(values);
            return not ? cb.not(p) : p;
        };
    }

    public Q select(SingularAttribute<?, ?> attr) {
        selected = attr;
        return this;
    }

    public Q eq(SingularAttribute<?, ?> attr, Object value) {
        conditions.add((cb, r) -> value == null ? cb.isNull(path(r, attr)) : cb.equal(path(r, attr), value));
        return this;
    }

    public Q notEq(SingularAttribute<?, ?> attr, Object value) {
        conditions.add((cb, r) -> cb.notEqual(path(r, attr), value));
        return this;
    }

    public Q in(SingularAttribute<?, ?> attr, Collection<?> values) {
        conditions.add(in(attr, values, false));
        return this;
    }

    public Q notIn(SingularAttribute<?, ?> attr, Collection<?> values) {
        conditions.add(in(attr, values, true));
        return this;
    }

    public Q notNull(SingularAttribute<?, ?> attr) {
        conditions.add((cb, r) -> cb.isNotNull(path(r, attr)));
        return this;
    }

    public Q orderByDesc(SingularAttribute<?, ?> attr) {
        descending = attr;
        return this;
    }

    public Q limit(int limit) {
        this.limit = limit;
        return this;
    }

    @SuppressWarnings("unchecked")
    private <K> List<K> run() {
        return DatabaseFacade.get().tx(em -> {
            CriteriaBuilder cb = em.getCriteriaBuilder();
            CriteriaQuery<Object> q = cb.createQuery();
            Root<?> root = q.from(entity);
            q.select(selected == null ? (Root<Object>) root : path(root, selected));
            q.where(where(conditions, cb, root));
            if (descending != null) {
                q.orderBy(new Order[]{cb.desc(path(root, descending))});
            }
            javax.persistence.TypedQuery<Object> tq = em.createQuery(q);
            if (limit != null) {
                tq.setMaxResults(limit);
            }
            return (List<K>) tq.getResultList();
        });
    }

    public <K> List<K> list() {
        return run();
    }

    public <K> List<K> listValues() {
        return run();
    }

    public <K> K find() {
        limit = 1;
        List<K> r = run();
        return r.isEmpty() ? null : r.get(0);
    }

    public <K> K findValue() {
        return find();
    }

    public boolean isExists() {
        return find() != null;
    }
}
