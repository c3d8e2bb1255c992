// Stands in for the host: whether a backup storage is reachable.
package org.fenlario.header.storage.backup;

public enum BackupStorageStatus {
    Connected
}
