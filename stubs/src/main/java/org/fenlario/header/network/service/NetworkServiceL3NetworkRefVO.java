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
}
