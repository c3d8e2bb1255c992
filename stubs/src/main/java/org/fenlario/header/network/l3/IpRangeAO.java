// Stands in for the host: the columns of an IP range.
package org.fenlario.header.network.l3;

import javax.persistence.Column;
import javax.persistence.MappedSuperclass;

import org.fenlario.header.vo.ResourceVO;

@MappedSuperclass
public class IpRangeAO extends ResourceVO {
    @Column
    private String l3NetworkUuid;
    @Column
    private String name;
    @Column
    private String startIp;
    @Column
    private String endIp;
    @Column
    private String netmask;
    @Column
    private String gateway;
    @Column
    private Integer ipVersion;

    public String getL3NetworkUuid() {
        return l3NetworkUuid;
    }

    public String getStartIp() {
        return startIp;
    }

    public String getEndIp() {
        return endIp;
    }

    public String getNetmask() {
        return netmask;
    }

    public String getGateway() {
        return gateway;
    }
}
