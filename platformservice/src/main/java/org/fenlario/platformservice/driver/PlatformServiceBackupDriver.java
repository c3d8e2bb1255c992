package org.fenlario.platformservice.driver;

/**
 * Optional backup capability of a {@link PlatformServiceDriver} implementation.
 */
public interface PlatformServiceBackupDriver extends PlatformServiceDriver {

    /**
     * Backs up the platform service on the management VM.
     *
     * @param instanceUuid platform service instance whose backup is taken.
     * @param managementIp management VM IP.
     * @param localBackupDir local directory the backup archive is downloaded to.
     */
    PlatformServiceBackupResult backup(String instanceUuid, String managementIp, String localBackupDir);
}
