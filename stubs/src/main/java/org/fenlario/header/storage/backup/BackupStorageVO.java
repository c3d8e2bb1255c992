// Stands in for the host: a backup storage.
package org.fenlario.header.storage.backup;

import javax.persistence.Entity;

@Entity
public class BackupStorageVO extends BackupStorageAO {
}
