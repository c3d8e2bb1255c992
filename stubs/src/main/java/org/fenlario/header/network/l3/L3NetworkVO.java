// Stands in for the host: an L3 network.
package org.fenlario.header.network.l3;

import javax.persistence.Column;
import javax.persistence.Entity;

import org.fenlario.header.vo.ResourceVO;

@Entity
public class L3NetworkVO extends ResourceVO {
    @Column
    private String name;
    @Column
    private String zoneUuid;
}
