// Stands in for the host: a plug-in's permission description; one admin node checks none.
package org.fenlario.header.identity.rbac;

public interface RBACDescription {
    String permissionName();

    void permissions();

    default PermissionBuilder permissionBuilder() {
        return new PermissionBuilder();
    }

    class PermissionBuilder {
        public PermissionBuilder adminOnlyForAll() {
            return this;
        }

        public PermissionBuilder communityAvailable() {
            return this;
        }

        public PermissionBuilder zsvBasicAvailable() {
            return this;
        }

        public PermissionBuilder zsvProAvailable() {
            return this;
        }

        public PermissionBuilder zsvAdvancedAvailable() {
            return this;
        }

        public void build() {
        }
    }
}
