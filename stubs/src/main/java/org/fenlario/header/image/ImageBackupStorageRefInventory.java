// Stands in for the host: the API view of where an image lies on one backup storage.
package org.fenlario.header.image;

import java.io.Serializable;

public class ImageBackupStorageRefInventory implements Serializable {
    private String imageUuid;
    private String backupStorageUuid;
    private String installPath;
    private String status;

    public static ImageBackupStorageRefInventory valueOf(ImageBackupStorageRefVO vo) {
        ImageBackupStorageRefInventory inv = new ImageBackupStorageRefInventory();
        inv.imageUuid = vo.getImageUuid();
        inv.backupStorageUuid = vo.getBackupStorageUuid();
        inv.installPath = vo.getInstallPath();
        inv.status = vo.getStatus() == null ? null : vo.getStatus().toString();
        return inv;
    }

    public String getBackupStorageUuid() {
        return backupStorageUuid;
    }

    public String getStatus() {
        return status;
    }
}
