// Stands in for the host: an image with its places on backup storages.
package org.fenlario.header.image;

import java.util.HashSet;
import java.util.Set;

import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.OneToMany;

@Entity
public class ImageVO extends ImageAO {
    // The reference rows own the link; the image only reads them.
    @OneToMany(fetch = FetchType.EAGER)
    @JoinColumn(name = "imageUuid", insertable = false, updatable = false)
    private Set<ImageBackupStorageRefVO> backupStorageRefs = new HashSet<>();

    public Set<ImageBackupStorageRefVO> getBackupStorageRefs() {
        return backupStorageRefs;
    }
}
