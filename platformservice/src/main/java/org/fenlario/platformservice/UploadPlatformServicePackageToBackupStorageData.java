/*
 * Plain data holder naming, by uuid, the package being uploaded, the account it is uploaded for,
 * the backup storage and the backup storage host involved, plus the install path there. Each field
 * has one getter and one setter with no checks or defaults, so a field not yet set reads null.
 */
package org.fenlario.platformservice;

/**
 * Where a local package file is staged on a backup storage host, and whose upload it is.
 */
public class UploadPlatformServicePackageToBackupStorageData {
    private String platformServicePackageUuid;
    private String accountUuid;
    private String backupStorageUuid;
    /**
     * Kept apart from backupStorageUuid, and nothing here checks that this host belongs to that
     * storage.
     */
    private String backupStorageHostUuid;
    private String installPath;

    public String getPlatformServicePackageUuid() {
        return platformServicePackageUuid;
    }

    public void setPlatformServicePackageUuid(String platformServicePackageUuid) {
        this.platformServicePackageUuid = platformServicePackageUuid;
    }

    public String getAccountUuid() {
        return accountUuid;
    }

    public void setAccountUuid(String accountUuid) {
        this.accountUuid = accountUuid;
    }

    public String getBackupStorageUuid() {
        return backupStorageUuid;
    }

    public void setBackupStorageUuid(String backupStorageUuid) {
        this.backupStorageUuid = backupStorageUuid;
    }

    public String getBackupStorageHostUuid() {
        return backupStorageHostUuid;
    }

    public void setBackupStorageHostUuid(String backupStorageHostUuid) {
        this.backupStorageHostUuid = backupStorageHostUuid;
    }

    public String getInstallPath() {
        return installPath;
    }

    public void setInstallPath(String installPath) {
        this.installPath = installPath;
    }
}
