// Stands in for the host: the common columns of every resource table.
package org.fenlario.header.vo;

import javax.persistence.Id;
import javax.persistence.MappedSuperclass;
import javax.persistence.PrePersist;

@MappedSuperclass
public abstract class ResourceVO {
    @Id
    private String uuid;
    private String resourceType;

    // Each row records which entity it is, as the host's resource tables do.
    @PrePersist
    private void fillResourceType() {
        resourceType = getClass().getSimpleName();
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }
}
