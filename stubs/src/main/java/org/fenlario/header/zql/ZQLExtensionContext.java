// Stands in for the host: what a query extension knows of the running query.
package org.fenlario.header.zql;

public class ZQLExtensionContext {
    private final String queryTargetInventoryName;

    public ZQLExtensionContext(String queryTargetInventoryName) {
        this.queryTargetInventoryName = queryTargetInventoryName;
    }

    public String getQueryTargetInventoryName() {
        return queryTargetInventoryName;
    }
}
