package org.fenlario.platformservice.api;

import java.util.concurrent.TimeUnit;

import org.springframework.http.HttpMethod;
import org.fenlario.header.message.APIMessage;
import org.fenlario.header.message.APIParam;
import org.fenlario.header.message.DefaultTimeout;
import org.fenlario.header.rest.RestRequest;
import org.fenlario.header.storage.backup.BackupStorageVO;

/**
 * Runs as a long job, so the event carries the job. A url starting with upload:// names a local
 * file that the caller sends to the upload URL shown on the package.
 */
@RestRequest(
        path = "/platform-services/packages",
        method = HttpMethod.POST,
        responseClass = APIUploadPlatformServicePackageEvent.class
)
@DefaultTimeout(timeunit = TimeUnit.HOURS, value = 2)
public class APIUploadPlatformServicePackageMsg extends APIMessage {
    /**
     * The uuid the package will get; one is made when it is left empty.
     */
    @APIParam(required = false)
    private String resourceUuid;
    @APIParam
    private String name;
    @APIParam(required = false)
    private String description;
    @APIParam(validValues = {"ZCenter", "ZLR"})
    private String serviceType;
    @APIParam
    private String url;
    /**
     * The interceptor defaults it to Qcow2 and refuses any other.
     */
    @APIParam(required = false)
    private String artifactType;
    @APIParam(required = false)
    private String version;
    @APIParam(required = false, resourceType = BackupStorageVO.class)
    private String backupStorageUuid;
    @APIParam(required = false)
    private String longJobName;
    @APIParam(required = false)
    private String longJobDescription;

    public String getResourceUuid() {
        return resourceUuid;
    }

    public void setResourceUuid(String resourceUuid) {
        this.resourceUuid = resourceUuid;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getServiceType() {
        return serviceType;
    }

    public String getUrl() {
        return url;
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

    public String getBackupStorageUuid() {
        return backupStorageUuid;
    }

    public String getLongJobName() {
        return longJobName;
    }

    public String getLongJobDescription() {
        return longJobDescription;
    }
}
