// Stands in for the host: may change a query before it runs.
package org.fenlario.header.zql;

public interface MarshalZQLASTTreeExtensionPoint {
    void marshalZQLASTTree(ASTNode.Query node);
}
