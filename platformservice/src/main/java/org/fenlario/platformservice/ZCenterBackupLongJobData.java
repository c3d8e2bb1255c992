/*
 * Job data parsed from a long job's JSON: instanceUuid picks the instance, lock and audit
 * resource, and localBackupDir goes to the backup driver.
 */
package org.fenlario.platformservice;

public class ZCenterBackupLongJobData {
    private String instanceUuid;
    private String localBackupDir;

    public String getInstanceUuid() {
        return instanceUuid;
    }

    public void setInstanceUuid(String instanceUuid) {
        this.instanceUuid = instanceUuid;
    }

    public String getLocalBackupDir() {
        return localBackupDir;
    }

    public void setLocalBackupDir(String localBackupDir) {
        this.localBackupDir = localBackupDir;
    }
}
