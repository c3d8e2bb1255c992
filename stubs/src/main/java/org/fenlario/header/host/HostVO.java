// Stands in for the host: a host.
package org.fenlario.header.host;

import javax.persistence.Entity;

@Entity
public class HostVO extends HostAO {
}
