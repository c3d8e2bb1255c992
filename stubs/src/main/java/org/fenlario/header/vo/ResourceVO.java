// Stands in for the host: the common columns of every resource table.
package org.fenlario.header.vo;

import javax.persistence.Column;
import javax.persistence.Id;
import javax.persistence.MappedSuperclass;
import javax.persistence.PrePersist;

@MappedSuperclass
public abstract class ResourceVO {
    @Id
    @Column
    protected String uuid;
    @Column
    private String resourceName;
    @Column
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

    public String getResourceName() {
        return resourceName;
    }

    public void setResourceName(String resourceName) {
        this.resourceName = resourceName;
    }

    public String getResourceType() {
        return resourceType;
    }
}
