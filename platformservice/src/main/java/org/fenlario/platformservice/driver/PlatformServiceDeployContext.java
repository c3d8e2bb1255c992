/*
 * Mutable holder of what a driver is handed to configure a deployed service. It groups the
 * instance itself, the VM and host it runs on together with a management IP, and the management
 * node it reports to with that node's address, uuid, login and a bootstrap token. Setters store
 * values as given with no checks, so anything left unset reads null.
 */
package org.fenlario.platformservice.driver;

/**
 * What a driver needs to configure a deployed service: the instance, its VM and the management
 * node it reports to.
 */
public class PlatformServiceDeployContext {
    private String instanceUuid;
    private String instanceName;
    private String serviceType;
    /**
     * managementIp sits with the VM fields, separate from managementNodeAddress in the node group,
     * and the class does not tie the two together.
     */
    private String managementIp;
    private String vmInstanceUuid;
    private String hostUuid;
    private String managementNodeAddress;
    private String managementNodeUuid;
    /**
     * The login pair and bootstrapToken are kept as plain Strings and returned unchanged by their
     * getters, so they travel in clear with the context to any code it is passed to.
     */
    private String managementNodeUsername;
    private String managementNodePassword;
    private String bootstrapToken;

    public String getInstanceUuid() {
        return instanceUuid;
    }

    public void setInstanceUuid(String instanceUuid) {
        this.instanceUuid = instanceUuid;
    }

    public String getInstanceName() {
        return instanceName;
    }

    public void setInstanceName(String instanceName) {
        this.instanceName = instanceName;
    }

    public void setServiceType(String serviceType) {
        this.serviceType = serviceType;
    }

    public String getManagementIp() {
        return managementIp;
    }

    public void setManagementIp(String managementIp) {
        this.managementIp = managementIp;
    }

    public String getVmInstanceUuid() {
        return vmInstanceUuid;
    }

    public void setVmInstanceUuid(String vmInstanceUuid) {
        this.vmInstanceUuid = vmInstanceUuid;
    }

    public String getHostUuid() {
        return hostUuid;
    }

    public void setHostUuid(String hostUuid) {
        this.hostUuid = hostUuid;
    }

    public String getManagementNodeAddress() {
        return managementNodeAddress;
    }

    public void setManagementNodeAddress(String managementNodeAddress) {
        this.managementNodeAddress = managementNodeAddress;
    }

    public String getManagementNodeUuid() {
        return managementNodeUuid;
    }

    public void setManagementNodeUuid(String managementNodeUuid) {
        this.managementNodeUuid = managementNodeUuid;
    }

    public String getManagementNodeUsername() {
        return managementNodeUsername;
    }

    public void setManagementNodeUsername(String managementNodeUsername) {
        this.managementNodeUsername = managementNodeUsername;
    }

    public String getManagementNodePassword() {
        return managementNodePassword;
    }

    public void setManagementNodePassword(String managementNodePassword) {
        this.managementNodePassword = managementNodePassword;
    }

    public String getBootstrapToken() {
        return bootstrapToken;
    }

    public void setBootstrapToken(String bootstrapToken) {
        this.bootstrapToken = bootstrapToken;
    }
}
