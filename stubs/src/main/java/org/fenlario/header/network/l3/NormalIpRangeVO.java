// Stands in for the host: an IP range that hands out addresses.
package org.fenlario.header.network.l3;

import javax.persistence.Entity;

@Entity
public class NormalIpRangeVO extends IpRangeAO {
}
