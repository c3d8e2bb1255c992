// Stands in for the host: a network service an L3 network offers.
package org.fenlario.header.network.service;

import javax.persistence.Column;
import javax.persistence.Entity;

import org.fenlario.header.vo.ResourceVO;

@Entity
public class NetworkServiceL3NetworkRefVO extends ResourceVO {
    @Column
    private String l3NetworkUuid;
    @Column
    private String networkServiceType;

    public String getL3NetworkUuid() {
        return l3NetworkUuid;
    }

    public void setL3NetworkUuid(String l3NetworkUuid) {
        this.l3NetworkUuid = l3NetworkUuid;
    }

    public String getNetworkServiceType() {
        return networkServiceType;
    }

    public void setNetworkServiceType(String networkServiceType) {
        this.networkServiceType = networkServiceType;
    }
}
