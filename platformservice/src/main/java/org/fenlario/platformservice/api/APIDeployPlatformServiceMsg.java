/*
 * Request message for deploying a platform service instance. @RestRequest binds it to a POST on
 * /platform-services/instances that answers with APIDeployPlatformServiceEvent, and the default
 * timeout is two hours. Each field is an API parameter, and the four not marked required = false
 * are packageUuid, cpuNum, memorySize and l3NetworkUuids. On packageUuid, clusterUuid, hostUuid
 * and primaryStorageUuidForRootVolume, resourceType names the record type the uuid must refer to.
 * Only netmask, gateway, language and mnUsername have setters, so every other field keeps exactly
 * what the caller sent.
 */
package org.fenlario.platformservice.api;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.springframework.http.HttpMethod;
import org.fenlario.header.cluster.ClusterVO;
import org.fenlario.header.host.HostVO;
import org.fenlario.header.message.APIMessage;
import org.fenlario.header.message.APIParam;
import org.fenlario.header.message.DefaultTimeout;
import org.fenlario.header.rest.RestRequest;
import org.fenlario.header.storage.primary.PrimaryStorageVO;
import org.fenlario.platformservice.PlatformServicePackageVO;

/**
 * Creates the service VM from the package's image on the given L3 networks (the first is the
 * default), installs the service and configures it. The interceptor fills in language, mnUsername
 * and, for a staticIp, the netmask and gateway of its network.
 */
@RestRequest(
        path = "/platform-services/instances",
        method = HttpMethod.POST,
        responseClass = APIDeployPlatformServiceEvent.class
)
@DefaultTimeout(timeunit = TimeUnit.HOURS, value = 2)
public class APIDeployPlatformServiceMsg extends APIMessage {
    @APIParam(resourceType = PlatformServicePackageVO.class)
    private String packageUuid;
    /**
     * Defaults to the package's name.
     */
    @APIParam(required = false)
    private String name;
    @APIParam(required = false)
    private String description;
    @APIParam
    private Integer cpuNum;
    @APIParam
    private Long memorySize;
    @APIParam
    private List<String> l3NetworkUuids;
    /**
     * Optional placement inputs: clusterUuid, hostUuid, primaryStorageUuidForRootVolume and
     * allocatorStrategy may each stay null.
     */
    @APIParam(required = false, resourceType = ClusterVO.class)
    private String clusterUuid;
    @APIParam(required = false, resourceType = HostVO.class)
    private String hostUuid;
    @APIParam(required = false, resourceType = PrimaryStorageVO.class)
    private String primaryStorageUuidForRootVolume;
    @APIParam(required = false)
    private String allocatorStrategy;
    @APIParam(required = false)
    private String staticIp;
    /**
     * Has a setter so the network's netmask can be written in after parsing when only staticIp was
     * given; gateway below works the same way.
     */
    @APIParam(required = false)
    private String netmask;
    @APIParam(required = false)
    private String gateway;
    /**
     * When a value is sent, it must be zh_CN or en_US; since it is optional it may arrive null and
     * be set later through setLanguage.
     */
    @APIParam(required = false, validValues = {"zh_CN", "en_US"})
    private String language;
    /**
     * The management node account whose name and password the ZLR service is given.
     */
    @APIParam(required = false)
    private String mnUsername;
    /**
     * Has no setter, unlike mnUsername, so it holds only what the caller sent and may be null.
     */
    @APIParam(required = false)
    private String mnPassword;

    public String getPackageUuid() {
        return packageUuid;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public Integer getCpuNum() {
        return cpuNum;
    }

    public Long getMemorySize() {
        return memorySize;
    }

    public List<String> getL3NetworkUuids() {
        return l3NetworkUuids;
    }

    public String getClusterUuid() {
        return clusterUuid;
    }

    public String getHostUuid() {
        return hostUuid;
    }

    public String getPrimaryStorageUuidForRootVolume() {
        return primaryStorageUuidForRootVolume;
    }

    public String getAllocatorStrategy() {
        return allocatorStrategy;
    }

    public String getStaticIp() {
        return staticIp;
    }

    public String getNetmask() {
        return netmask;
    }

    public void setNetmask(String netmask) {
        this.netmask = netmask;
    }

    public String getGateway() {
        return gateway;
    }

    public void setGateway(String gateway) {
        this.gateway = gateway;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getMnUsername() {
        return mnUsername;
    }

    public void setMnUsername(String mnUsername) {
        this.mnUsername = mnUsername;
    }

    public String getMnPassword() {
        return mnPassword;
    }
}
