package org.fenlario.platformservice.driver;

/**
 * Optional backup capability of a {@link PlatformServiceDriver} implementation.
 */
public interface PlatformServiceBackupDriver extends PlatformServiceDriver {

    /**
     * Backs up the platform service on the management VM.
     *
     * @param managementIp management VM IP.
     */
    PlatformServiceBackupResult backup(String managementIp, String backupName, String backupDir);
}
