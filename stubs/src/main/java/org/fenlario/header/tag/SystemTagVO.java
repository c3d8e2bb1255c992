// Stands in for the host: a system tag on a resource.
package org.fenlario.header.tag;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;

@Entity
public class SystemTagVO {
    @Id
    private String uuid;
    private String resourceUuid;
    private String resourceType;
    @Column(length = 2048)
    private String tag;
    private boolean inherent;

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public void setResourceUuid(String resourceUuid) {
        this.resourceUuid = resourceUuid;
    }

    public void setResourceType(String resourceType) {
        this.resourceType = resourceType;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setInherent(boolean inherent) {
        this.inherent = inherent;
    }
}
