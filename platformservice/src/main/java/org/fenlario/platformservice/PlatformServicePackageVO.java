/*
 * Persistent record of one platform service package, stored in table PlatformServicePackageVO on
 * top of the columns ResourceVO brings. The upload long job reads status and lastError from it to
 * decide when an upload is over, and builds its inventory from it on success. The two timestamps
 * have getters only; the JPA lifecycle callbacks below fill them.
 */
package org.fenlario.platformservice;

import java.sql.Timestamp;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.PrePersist;
import javax.persistence.PreUpdate;
import javax.persistence.Table;

import org.fenlario.header.vo.ResourceVO;

@Entity
@Table(name = "PlatformServicePackageVO")
public class PlatformServicePackageVO extends ResourceVO {
    private String name;
    /**
     * Description column widened to 2048 characters.
     */
    @Column(length = 2048)
    private String description;
    private String serviceType;
    private String artifactType;
    private String imageUuid;
    private String backupStorageUuid;
    /**
     * Holds a PlatformServicePackageStatus name as text: the upload job keeps waiting while it
     * reads Uploading, reports success on Uploaded and treats any other value, null included, as a
     * failure.
     */
    private String status;
    private String version;
    private String activeApiId;
    /**
     * Up to 65535 characters; the upload job puts it into the failure error when the status ends
     * as neither Uploading nor Uploaded.
     */
    @Column(length = 65535)
    private String lastError;
    private Timestamp createDate;
    private Timestamp lastOpDate;

    // No caller sets the dates, so the entity stamps them itself on every insert and update.
    @PrePersist
    private void prePersist() {
        // One Timestamp is assigned to both fields, so a new row starts with equal create and
        // last-operation times.
        createDate = lastOpDate = new Timestamp(System.currentTimeMillis());
    }

    @PreUpdate
    private void preUpdate() {
        // Only lastOpDate moves on update, so createDate keeps the insert time.
        lastOpDate = new Timestamp(System.currentTimeMillis());
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getServiceType() {
        return serviceType;
    }

    public void setServiceType(String serviceType) {
        this.serviceType = serviceType;
    }

    public String getArtifactType() {
        return artifactType;
    }

    public void setArtifactType(String artifactType) {
        this.artifactType = artifactType;
    }

    public String getImageUuid() {
        return imageUuid;
    }

    public void setImageUuid(String imageUuid) {
        this.imageUuid = imageUuid;
    }

    public String getBackupStorageUuid() {
        return backupStorageUuid;
    }

    public void setBackupStorageUuid(String backupStorageUuid) {
        this.backupStorageUuid = backupStorageUuid;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getActiveApiId() {
        return activeApiId;
    }

    public void setActiveApiId(String activeApiId) {
        this.activeApiId = activeApiId;
    }

    public String getLastError() {
        return lastError;
    }

    public void setLastError(String lastError) {
        this.lastError = lastError;
    }

    public Timestamp getCreateDate() {
        return createDate;
    }

    public Timestamp getLastOpDate() {
        return lastOpDate;
    }
}
