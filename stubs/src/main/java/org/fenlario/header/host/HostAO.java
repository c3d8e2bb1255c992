// Stands in for the host: the columns of a host.
package org.fenlario.header.host;

import javax.persistence.Column;
import javax.persistence.MappedSuperclass;

import org.fenlario.header.vo.ResourceVO;

@MappedSuperclass
public class HostAO extends ResourceVO {
    @Column
    private String name;
    @Column
    private String zoneUuid;
    @Column
    private String clusterUuid;
    @Column
    private String managementIp;
    @Column
    private String architecture;
}
