// Stands in for the host: renders a restrict expression as a condition of the query.
package org.fenlario.header.zql;

public interface RestrictByExprExtensionPoint {
    String restrictByExpr(ZQLExtensionContext context, ASTNode.RestrictExpr expr);

    class SkipThisRestrictExprException extends RuntimeException {
    }
}
