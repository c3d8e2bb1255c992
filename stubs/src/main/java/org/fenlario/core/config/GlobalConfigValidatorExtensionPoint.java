// Stands in for the host: asked before a setting changes; throws to refuse the value.
package org.fenlario.core.config;

public interface GlobalConfigValidatorExtensionPoint {
    void validateGlobalConfig(String category, String name, String oldValue, String newValue) throws GlobalConfigException;
}
