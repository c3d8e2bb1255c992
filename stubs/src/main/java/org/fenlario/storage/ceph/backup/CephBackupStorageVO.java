// Stands in for the host: the cluster id of a Ceph backup storage.
package org.fenlario.storage.ceph.backup;

import javax.persistence.Column;
import javax.persistence.Entity;

import org.fenlario.header.vo.ResourceVO;

@Entity
public class CephBackupStorageVO extends ResourceVO {
    @Column
    private String fsid;
}
