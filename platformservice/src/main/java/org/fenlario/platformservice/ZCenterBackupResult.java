/*
 * Serializable record of a finished ZCenter backup, filled once by the backup long job and saved
 * as that job's result.
 */
package org.fenlario.platformservice;

import java.io.Serializable;
import java.sql.Timestamp;

public class ZCenterBackupResult implements Serializable {
    /**
     * The instance UUID, VM UUID and management IP are copied from the instance after it has
     * passed validation.
     */
    private String instanceUuid;
    private String vmInstanceUuid;
    private String managementIp;
    /**
     * The remote path, local archive path, size and sha256 are copied unchanged from the driver's
     * backup result.
     */
    private String remoteBackupPath;
    private String localArchivePath;
    /**
     * No unit is set here; the value is whatever the driver reported.
     */
    private long size;
    private String sha256;
    /**
     * Set to the wall-clock time when the job built this record.
     */
    private Timestamp backupDate;

    public String getInstanceUuid() {
        return instanceUuid;
    }

    public void setInstanceUuid(String instanceUuid) {
        this.instanceUuid = instanceUuid;
    }

    public String getVmInstanceUuid() {
        return vmInstanceUuid;
    }

    public void setVmInstanceUuid(String vmInstanceUuid) {
        this.vmInstanceUuid = vmInstanceUuid;
    }

    public String getManagementIp() {
        return managementIp;
    }

    public void setManagementIp(String managementIp) {
        this.managementIp = managementIp;
    }

    public String getRemoteBackupPath() {
        return remoteBackupPath;
    }

    public void setRemoteBackupPath(String remoteBackupPath) {
        this.remoteBackupPath = remoteBackupPath;
    }

    public String getLocalArchivePath() {
        return localArchivePath;
    }

    public void setLocalArchivePath(String localArchivePath) {
        this.localArchivePath = localArchivePath;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getSha256() {
        return sha256;
    }

    public void setSha256(String sha256) {
        this.sha256 = sha256;
    }

    public Timestamp getBackupDate() {
        return backupDate;
    }

    public void setBackupDate(Timestamp backupDate) {
        this.backupDate = backupDate;
    }
}
