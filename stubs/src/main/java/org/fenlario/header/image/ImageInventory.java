// Stands in for the host: the API view of an image.
package org.fenlario.header.image;

import java.io.Serializable;
import java.util.List;
import java.util.stream.Collectors;

import org.fenlario.header.search.Inventory;

@Inventory(mappingVOClass = ImageVO.class)
public class ImageInventory implements Serializable {
    private String uuid;
    private String name;
    private String description;
    private String status;
    private String format;
    private String mediaType;
    private String platform;
    private String architecture;
    private String url;
    private long size;
    private List<ImageBackupStorageRefInventory> backupStorageRefs;

    public static ImageInventory valueOf(ImageVO vo) {
        ImageInventory inv = new ImageInventory();
        inv.uuid = vo.getUuid();
        inv.name = vo.getName();
        inv.description = vo.getDescription();
        inv.status = vo.getStatus() == null ? null : vo.getStatus().toString();
        inv.format = vo.getFormat();
        inv.mediaType = vo.getMediaType();
        inv.platform = vo.getPlatform();
        inv.architecture = vo.getArchitecture();
        inv.url = vo.getUrl();
        inv.size = vo.getSize();
        inv.backupStorageRefs = vo.getBackupStorageRefs().stream()
                .map(ImageBackupStorageRefInventory::valueOf).collect(Collectors.toList());
        return inv;
    }

    public String getUuid() {
        return uuid;
    }

    public List<ImageBackupStorageRefInventory> getBackupStorageRefs() {
        return backupStorageRefs;
    }
}
