// Stands in for the host: a CD-ROM of a VM.
package org.fenlario.header.vm.cdrom;

import javax.persistence.Column;
import javax.persistence.Entity;

import org.fenlario.header.vo.ResourceVO;

@Entity
public class VmCdRomVO extends ResourceVO {
    @Column
    private String vmInstanceUuid;
}
