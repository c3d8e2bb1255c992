// Stands in for the host: a zone.
package org.fenlario.header.zone;

import javax.persistence.Column;
import javax.persistence.Entity;

import org.fenlario.header.vo.ResourceVO;

@Entity
public class ZoneVO extends ResourceVO {
    @Column
    private String name;
}
