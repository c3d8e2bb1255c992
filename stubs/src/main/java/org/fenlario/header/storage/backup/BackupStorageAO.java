// Stands in for the host: the columns of a backup storage.
package org.fenlario.header.storage.backup;

import javax.persistence.Column;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.MappedSuperclass;

import org.fenlario.header.vo.ResourceVO;

@MappedSuperclass
public class BackupStorageAO extends ResourceVO {
    @Column
    private String name;
    @Column
    private String type;
    @Column
    private String url;
    @Column
    @Enumerated(EnumType.STRING)
    private BackupStorageState state;
    @Column
    @Enumerated(EnumType.STRING)
    private BackupStorageStatus status;
    @Column
    private Long availableCapacity;

    public String getUrl() {
        return url;
    }

    public BackupStorageState getState() {
        return state;
    }

    public BackupStorageStatus getStatus() {
        return status;
    }
}
