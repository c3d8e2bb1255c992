// Stands in for the host: the columns of a volume.
package org.fenlario.header.volume;

import javax.persistence.Column;
import javax.persistence.MappedSuperclass;

import org.fenlario.header.vo.ResourceVO;

@MappedSuperclass
public class VolumeAO extends ResourceVO {
    @Column
    private String vmInstanceUuid;
}
