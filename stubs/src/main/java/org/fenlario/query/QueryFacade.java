// Stands in for the host: answers a query API message from the entity mapped by its inventory.
package org.fenlario.query;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.persistence.TypedQuery;
import javax.persistence.metamodel.EntityType;

import org.fenlario.core.Platform;
import org.fenlario.core.db.DatabaseFacade;
import org.fenlario.header.query.APIQueryMessage;
import org.fenlario.header.query.Unqueryable;
import org.fenlario.header.search.Inventory;
import org.fenlario.header.zql.ASTNode;
import org.fenlario.header.zql.MarshalZQLASTTreeExtensionPoint;
import org.fenlario.header.zql.RestrictByExprExtensionPoint;
import org.fenlario.header.zql.ZQLExtensionContext;
import org.fenlario.zql.ZQLContext;
import org.fenlario.zql.ast.ZQLMetadata;
import org.springframework.beans.factory.annotation.Autowired;

public class QueryFacade {
    @Autowired
    private DatabaseFacade dbf;
    @Autowired(required = false)
    private List<MarshalZQLASTTreeExtensionPoint> marshalExtensions = Collections.emptyList();
    @Autowired(required = false)
    private List<RestrictByExprExtensionPoint> restrictExtensions = Collections.emptyList();

    // Each condition is `field=value` on a queryable inventory field; the query extensions add theirs.
    @SuppressWarnings("unchecked")
    public <T> List<T> query(APIQueryMessage msg, Class<T> inventoryClass) {
        Class<?> voClass = inventoryClass.getAnnotation(Inventory.class).mappingVOClass();
        String alias = ZQLMetadata.getInventoryMetadataByName(inventoryClass.getName()).simpleInventoryName();
        EntityType<?> entity = dbf.getEntityManagerFactory().getMetamodel().entity(voClass);
        List<String> where = new ArrayList<>();
        List<Object> params = new ArrayList<>();
        for (String cond : msg.getConditions()) {
            String[] kv = cond.split("=", 2);
            if (kv.length != 2 || isUnqueryable(inventoryClass, kv[0])) {
                throw Platform.argerr("invalid query condition[%s]", cond).toException();
            }
            where.add(String.format("%s.%s = ?%d", alias, kv[0], params.size() + 1));
            params.add(toValue(kv[1], entity.getAttribute(kv[0]).getJavaType()));
        }
        where.addAll(restrictions(inventoryClass.getName()));
        String jpql = String.format("select %s from %s %s%s", alias, entity.getName(), alias,
                where.isEmpty() ? "" : " where " + String.join(" and ", where));
        List<Object> vos = dbf.tx(em -> {
            TypedQuery<Object> q = em.createQuery(jpql, Object.class);
            for (int i = 0; i < params.size(); i++) {
                q.setParameter(i + 1, params.get(i));
            }
            return q.getResultList();
        });
        try {
            Method valueOf = inventoryClass.getMethod("valueOf", Collection.class);
            return (List<T>) valueOf.invoke(null, vos);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(String.format("inventory %s has no valueOf(Collection)", inventoryClass.getName()), e);
        }
    }

    private static boolean isUnqueryable(Class<?> inventoryClass, String field) {
        try {
            return inventoryClass.getDeclaredField(field).isAnnotationPresent(Unqueryable.class);
        } catch (NoSuchFieldException e) {
            return true;
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Object toValue(String v, Class<?> type) {
        if (type.isEnum()) {
            return Enum.valueOf((Class<Enum>) type, v);
        } else if (type == Integer.class || type == int.class) {
            return Integer.valueOf(v);
        } else if (type == Long.class || type == long.class) {
            return Long.valueOf(v);
        } else if (type == Boolean.class || type == boolean.class) {
            return Boolean.valueOf(v);
        }
        return v;
    }

    // The query extensions may add restrict expressions and render them as conditions.
    private List<String> restrictions(String inventoryName) {
        ZQLContext.setQueryTargetInventoryName(inventoryName);
        ASTNode.Query node = new ASTNode.Query();
        marshalExtensions.forEach(e -> e.marshalZQLASTTree(node));
        ZQLExtensionContext ctx = new ZQLExtensionContext(inventoryName);
        List<String> r = new ArrayList<>();
        for (ASTNode.RestrictExpr expr : node.getRestrictExprs()) {
            for (RestrictByExprExtensionPoint ext : restrictExtensions) {
                try {
                    String s = ext.restrictByExpr(ctx, expr);
                    if (s != null) {
                        r.add(s);
                    }
                } catch (RestrictByExprExtensionPoint.SkipThisRestrictExprException ignored) {
                    // The extension has nothing to restrict this time.
                }
            }
        }
        ZQLContext.setQueryTargetInventoryName(null);
        return r;
    }
}
