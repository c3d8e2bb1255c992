// Stands in for the host: the stored value of a setting.
package org.fenlario.core.config;

import javax.persistence.Entity;
import javax.persistence.Id;

@Entity
public class GlobalConfigVO {
    @Id
    private String canonicalName;
    private String value;

    public void setCanonicalName(String canonicalName) {
        this.canonicalName = canonicalName;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
