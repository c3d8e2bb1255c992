// Stands in for the host: the backup storage service's name.
package org.fenlario.header.storage.backup;

public interface BackupStorageConstant {
    String SERVICE_ID = "storage.backup";
}
