// Stands in for the host: asks the image service to add an image from a url.
package org.fenlario.header.image;

import java.util.List;
import org.fenlario.header.message.NeedReplyMessage;
import org.fenlario.header.identity.SessionInventory;

public class AddImageMsg extends NeedReplyMessage {
    private SessionInventory session;
    private String resourceUuid;
    private String name;
    private String description;
    private String url;
    private String format;
    private String mediaType;
    private String type;
    private String platform;
    private String architecture;
    private boolean virtio;
    private boolean system;
    private List<String> backupStorageUuids;

    public void setSession(SessionInventory session) {
        this.session = session;
    }

    public String getResourceUuid() {
        return resourceUuid;
    }

    public void setResourceUuid(String resourceUuid) {
        this.resourceUuid = resourceUuid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getFormat() {
        return format;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public String getMediaType() {
        return mediaType;
    }

    public void setMediaType(String mediaType) {
        this.mediaType = mediaType;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public String getArchitecture() {
        return architecture;
    }

    public void setArchitecture(String architecture) {
        this.architecture = architecture;
    }

    public void setVirtio(boolean virtio) {
        this.virtio = virtio;
    }

    public void setSystem(boolean system) {
        this.system = system;
    }

    public List<String> getBackupStorageUuids() {
        return backupStorageUuids;
    }

    public void setBackupStorageUuids(List<String> backupStorageUuids) {
        this.backupStorageUuids = backupStorageUuids;
    }
}
