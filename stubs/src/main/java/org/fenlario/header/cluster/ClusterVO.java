// Stands in for the host: a cluster.
package org.fenlario.header.cluster;

import javax.persistence.Entity;

@Entity
public class ClusterVO extends ClusterAO {
}
