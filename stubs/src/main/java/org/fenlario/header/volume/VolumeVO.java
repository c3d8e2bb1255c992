// Stands in for the host: a volume.
package org.fenlario.header.volume;

import javax.persistence.Entity;

@Entity
public class VolumeVO extends VolumeAO {
}
