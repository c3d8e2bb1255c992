/*
 * Internal request that the upload long job builds from an APIUploadPlatformServicePackageMsg and
 * sends to the local PlatformServiceConstant.SERVICE_ID service. Every field is copied from the
 * API message except activeApiId, which comes from the long job record. Because it needs a reply,
 * the job waits for an UploadPlatformServicePackageReply whose inventory uuid it then polls until
 * the package leaves Uploading.
 */
package org.fenlario.platformservice;

import org.fenlario.header.identity.SessionInventory;
import org.fenlario.header.message.NeedReplyMessage;

/**
 * The upload as the long job hands it to the service: the API's fields, the package uuid chosen
 * for it, the API id whose progress it reports and the caller's session.
 */
public class UploadPlatformServicePackageMsg extends NeedReplyMessage {
    /**
     * Taken from the API message's resource uuid, the same value the long job keeps as its audit
     * resource uuid.
     */
    private String resourceUuid;
    private String name;
    private String description;
    private String serviceType;
    private String url;
    private String artifactType;
    private String version;
    private String backupStorageUuid;
    /**
     * Filled from the long job's getApiId() rather than the API message, so it matches the id on
     * the event the job returns.
     */
    private String activeApiId;
    /**
     * Copied unchanged from the API message's session.
     */
    private SessionInventory session;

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

    public String getServiceType() {
        return serviceType;
    }

    public void setServiceType(String serviceType) {
        this.serviceType = serviceType;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getArtifactType() {
        return artifactType;
    }

    public void setArtifactType(String artifactType) {
        this.artifactType = artifactType;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getBackupStorageUuid() {
        return backupStorageUuid;
    }

    public void setBackupStorageUuid(String backupStorageUuid) {
        this.backupStorageUuid = backupStorageUuid;
    }

    public String getActiveApiId() {
        return activeApiId;
    }

    public void setActiveApiId(String activeApiId) {
        this.activeApiId = activeApiId;
    }

    public SessionInventory getSession() {
        return session;
    }

    public void setSession(SessionInventory session) {
        this.session = session;
    }
}
