// Stands in for the host: whether a backup storage takes new work.
package org.fenlario.header.storage.backup;

public enum BackupStorageState {
    Enabled
}
