/*
 * Mutable holder a backup driver fills in with the directory made on the VM, the archive copied
 * locally, and that archive's size and SHA-256 digest, each set through a plain setter with no
 * checks.
 */
package org.fenlario.platformservice.driver;

/**
 * Where a driver's backup landed: the directory it made on the VM and the archive it fetched.
 */
public class PlatformServiceBackupResult {
    private String remoteBackupPath;
    private String localArchivePath;
    /**
     * A primitive, so it reads 0 rather than null until set.
     */
    private long size;
    private String sha256;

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
}
