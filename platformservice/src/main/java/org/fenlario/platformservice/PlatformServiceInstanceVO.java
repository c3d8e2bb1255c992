/*
 * Maps one platform service instance to a row of the PlatformServiceInstanceVO table, holding its
 * package and VM links, lifecycle state, health, the API call now holding it, the last error and
 * its dates, and the entity's own insert and update callbacks fill the two date columns.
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
@Table(name = "PlatformServiceInstanceVO")
public class PlatformServiceInstanceVO extends ResourceVO {
    private String name;
    @Column(length = 2048)
    private String description;
    private String serviceType;
    private String packageUuid;
    private String vmInstanceUuid;
    /**
     * State and health are plain strings. The manager writes and compares them as the toString()
     * of its state and health enums, so renaming an enum constant would stop existing rows from
     * matching.
     */
    private String state;
    private String healthStatus;
    /**
     * This holds the id of the API message now working on the instance, or null. Restart recovery
     * only looks at rows where it is set, and progress is reported only while it is non-null.
     */
    private String activeApiId;
    /**
     * This column is sized for long text because the manager can append a cleanup error to an
     * earlier error, as in "<error>; cleanup error: <detail>".
     */
    @Column(length = 65535)
    private String lastError;
    private Timestamp lastHealthCheckTime;
    private Timestamp createDate;
    private Timestamp lastOpDate;
    // Not in PlatformServiceInstanceVO_, but deploy and health check save the version read from the VM
    // with updateAndRefresh and return the refreshed row, so it has to be a column.
    private String version;

    // No caller sets the dates, so the entity stamps them itself on every insert and update.
    @PrePersist
    private void prePersist() {
        // One timestamp goes to both fields, so a new row has createDate equal to lastOpDate.
        createDate = lastOpDate = new Timestamp(System.currentTimeMillis());
    }

    @PreUpdate
    private void preUpdate() {
        // Only lastOpDate moves on update. The dates have no setters, so these callbacks are their
        // only writers.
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

    public String getPackageUuid() {
        return packageUuid;
    }

    public void setPackageUuid(String packageUuid) {
        this.packageUuid = packageUuid;
    }

    public String getVmInstanceUuid() {
        return vmInstanceUuid;
    }

    public void setVmInstanceUuid(String vmInstanceUuid) {
        this.vmInstanceUuid = vmInstanceUuid;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getHealthStatus() {
        return healthStatus;
    }

    public void setHealthStatus(String healthStatus) {
        this.healthStatus = healthStatus;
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

    public Timestamp getLastHealthCheckTime() {
        return lastHealthCheckTime;
    }

    public void setLastHealthCheckTime(Timestamp lastHealthCheckTime) {
        this.lastHealthCheckTime = lastHealthCheckTime;
    }

    public Timestamp getCreateDate() {
        return createDate;
    }

    public Timestamp getLastOpDate() {
        return lastOpDate;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
