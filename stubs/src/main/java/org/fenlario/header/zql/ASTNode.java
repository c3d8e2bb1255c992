// Stands in for the host: the parsed form of a query that extensions may add restrictions to.
package org.fenlario.header.zql;

import java.util.ArrayList;
import java.util.List;

public class ASTNode {
    public static class Query extends ASTNode {
        private final List<RestrictExpr> restrictExprs = new ArrayList<>();

        public List<RestrictExpr> getRestrictExprs() {
            return restrictExprs;
        }

        public void addRestrictExpr(RestrictExpr expr) {
            restrictExprs.add(expr);
        }
    }

    public static class RestrictExpr extends ASTNode {
        private String entity;
        private String field;

        public String getEntity() {
            return entity;
        }

        public void setEntity(String entity) {
            this.entity = entity;
        }

        public String getField() {
            return field;
        }

        public void setField(String field) {
            this.field = field;
        }
    }
}
