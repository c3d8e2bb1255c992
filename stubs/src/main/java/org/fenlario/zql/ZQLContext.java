// Stands in for the host: the inventory the query of this thread targets.
package org.fenlario.zql;

public class ZQLContext {
    private static final ThreadLocal<String> target = new ThreadLocal<>();

    public static String getQueryTargetInventoryName() {
        return target.get();
    }

    public static void setQueryTargetInventoryName(String name) {
        target.set(name);
    }
}
