// Stands in for the host: a primary storage.
package org.fenlario.header.storage.primary;

import javax.persistence.Entity;

@Entity
public class PrimaryStorageVO extends PrimaryStorageAO {
}
