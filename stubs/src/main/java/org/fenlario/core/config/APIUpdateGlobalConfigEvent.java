// Stands in for the host: the answer to APIUpdateGlobalConfigMsg, with the setting's new value.
package org.fenlario.core.config;

import org.fenlario.header.message.APIEvent;

public class APIUpdateGlobalConfigEvent extends APIEvent {
    private String value;

    public APIUpdateGlobalConfigEvent(String apiId) {
        super(apiId);
    }

    public void setValue(String value) {
        this.value = value;
    }
}
