// Stands in for the host: a setting's new value is refused.
package org.fenlario.core.config;

public class GlobalConfigException extends RuntimeException {
    public GlobalConfigException(String message) {
        super(message);
    }
}
