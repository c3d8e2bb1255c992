// Stands in for the host: what a query knows of an inventory class.
package org.fenlario.zql.ast;

public class ZQLMetadata {
    public static InventoryMetadata getInventoryMetadataByName(String name) {
        return new InventoryMetadata(name);
    }

    public static class InventoryMetadata {
        private final String name;

        InventoryMetadata(String name) {
            this.name = name;
        }

        // The alias of the inventory's entity in the query text.
        public String simpleInventoryName() {
            return name.substring(name.lastIndexOf('.') + 1);
        }
    }
}
