/*
 * Validates the platform-service API messages before they run, and stops ordinary VM APIs from
 * acting on VMs that belong to a platform-service instance. intercept sends the five
 * platform-service message types to their matching validate overloads. Every other intercepted
 * message goes to the lifecycle guard, which finds a target VM uuid and rejects the call if a
 * platform-service instance records that VM. Validators may write defaults into the message
 * (artifact type, language, username, netmask, gateway) before checking it, so the returned
 * message object can carry values the caller did not send. Each failure throws
 * ApiMessageInterceptionException built with argerr; on success the same message object is
 * returned.
 */
package org.fenlario.platformservice;

import static org.fenlario.core.Platform.argerr;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.fenlario.core.db.DatabaseFacade;
import org.fenlario.core.db.Q;
import org.fenlario.header.apimediator.ApiMessageInterceptionException;
import org.fenlario.header.apimediator.ApiMessageInterceptor;
import org.fenlario.header.apimediator.GlobalApiMessageInterceptor;
import org.fenlario.header.identity.AccountVO;
import org.fenlario.header.identity.AccountVO_;
import org.fenlario.header.image.ImageStatus;
import org.fenlario.header.image.ImageVO;
import org.fenlario.header.message.APIMessage;
import org.fenlario.header.message.APISyncCallMessage;
import org.fenlario.header.network.l3.IpRangeAO_;
import org.fenlario.header.network.l3.NormalIpRangeVO;
import org.fenlario.header.network.l3.UsedIpVO;
import org.fenlario.header.network.l3.UsedIpVO_;
import org.fenlario.header.network.service.NetworkServiceL3NetworkRefVO;
import org.fenlario.header.network.service.NetworkServiceL3NetworkRefVO_;
import org.fenlario.header.network.service.NetworkServiceType;
import org.fenlario.header.storage.primary.PrimaryStorageAO_;
import org.fenlario.header.storage.primary.PrimaryStorageVO;
import org.fenlario.header.vm.APIAttachL3NetworkToVmNicMsg;
import org.fenlario.header.vm.APIDeleteVmNicMsg;
import org.fenlario.header.vm.APIStartVmInstanceMsg;
import org.fenlario.header.vm.APIStopVmInstanceMsg;
import org.fenlario.header.vm.VmInstanceAO_;
import org.fenlario.header.vm.VmInstanceMessage;
import org.fenlario.header.vm.VmInstanceState;
import org.fenlario.header.vm.VmInstanceVO;
import org.fenlario.header.vm.VmNicVO;
import org.fenlario.header.vm.VmNicVO_;
import org.fenlario.header.vm.cdrom.APIDeleteVmCdRomMsg;
import org.fenlario.header.vm.cdrom.APIUpdateVmCdRomMsg;
import org.fenlario.header.vm.cdrom.VmCdRomVO;
import org.fenlario.header.vm.cdrom.VmCdRomVO_;
import org.fenlario.header.vo.ResourceVO_;
import org.fenlario.header.volume.APIAttachDataVolumeToVmMsg;
import org.fenlario.header.volume.APIDetachDataVolumeFromVmMsg;
import org.fenlario.header.volume.VolumeAO_;
import org.fenlario.header.volume.VolumeVO;
import org.fenlario.network.l3.IpRangeHelper;
import org.fenlario.platformservice.api.APICheckPlatformServiceHealthMsg;
import org.fenlario.platformservice.api.APIDeletePlatformServicePackageMsg;
import org.fenlario.platformservice.api.APIDeployPlatformServiceMsg;
import org.fenlario.platformservice.api.APIUndeployPlatformServiceMsg;
import org.fenlario.platformservice.api.APIUploadPlatformServicePackageMsg;
import org.fenlario.utils.CollectionDSL;
import org.fenlario.utils.network.IPv6Constants;
import org.fenlario.utils.network.NetworkUtils;

/**
 * Registered both for the platform-service messages and for several VM messages;
 * getMessageClassToIntercept lists the classes and getPosition sets its place in the interceptor
 * chain.
 */
public class PlatformServiceApiInterceptor implements ApiMessageInterceptor, GlobalApiMessageInterceptor {
    /**
     * Used for lookups by primary uuid; all other queries go through Q.
     */
    @Autowired
    private DatabaseFacade dbf;

    /**
     * The five platform-service types are matched first. Anything else, including
     * VmInstanceMessage subtypes, falls through to the guard, which returns quietly when it
     * resolves no target VM.
     */
    @Override
    public APIMessage intercept(APIMessage msg) throws ApiMessageInterceptionException {
        if (msg instanceof APIUploadPlatformServicePackageMsg) {
            validate((APIUploadPlatformServicePackageMsg) msg);
        } else if (msg instanceof APIDeployPlatformServiceMsg) {
            validate((APIDeployPlatformServiceMsg) msg);
        } else if (msg instanceof APICheckPlatformServiceHealthMsg) {
            validate((APICheckPlatformServiceHealthMsg) msg);
        } else if (msg instanceof APIUndeployPlatformServiceMsg) {
            validate((APIUndeployPlatformServiceMsg) msg);
        } else if (msg instanceof APIDeletePlatformServicePackageMsg) {
            validate((APIDeletePlatformServicePackageMsg) msg);
        } else {
            validateServiceVmLifecycleGuard(msg);
        }

        return msg;
    }

    /**
     * A null artifact type defaults to "Qcow2" so that the equality check below passes. Any other
     * value is rejected by exact string comparison, so a variant such as "qcow2" fails too.
     */
    private void validate(APIUploadPlatformServicePackageMsg msg) {
        if (msg.getArtifactType() == null) {
            msg.setArtifactType("Qcow2");
        }
        if (!Objects.equals(msg.getArtifactType(), "Qcow2")) {
            throw new ApiMessageInterceptionException(argerr("only artifactType[%s] is supported", "Qcow2"));
        }

        // A service type may have only one live package. Packages in Deleted or UploadFailed
        // status are ignored here, so a type can be uploaded again after its package was deleted
        // or its upload failed.
        boolean exists = Q.New(PlatformServicePackageVO.class)
                .eq(PlatformServicePackageVO_.serviceType, msg.getServiceType())
                .notIn(PlatformServicePackageVO_.status, Arrays.asList(
                        PlatformServicePackageStatus.Deleted.toString(),
                        PlatformServicePackageStatus.UploadFailed.toString()))
                .isExists();
        if (exists) {
            throw new ApiMessageInterceptionException(argerr("platform service package for serviceType[%s] already exists", msg.getServiceType()));
        }
    }

    /**
     * Checks run in a fixed order: defaults, package state, image readiness and format, the
     * account for ZLR packages, network settings, then conflicting instances. The first failing
     * check throws.
     */
    private void validate(APIDeployPlatformServiceMsg msg) {
        // Defaults are written into the message itself so the downstream handler sees them: an
        // empty or null language becomes zh_CN and an empty username becomes admin.
        if (StringUtils.isEmpty(msg.getLanguage())) {
            msg.setLanguage("zh_CN");
        }
        if (StringUtils.isEmpty(msg.getMnUsername())) {
            msg.setMnUsername("admin");
        }

        PlatformServicePackageVO pkg = dbf.findByUuid(msg.getPackageUuid(), PlatformServicePackageVO.class);
        if (pkg == null) {
            throw new ApiMessageInterceptionException(argerr("platform service package[uuid:%s] not found", msg.getPackageUuid()));
        }
        // The package must be Uploaded, must have no operation in flight (activeApiId null) and
        // must reference an image.
        if (!Objects.equals(pkg.getStatus(), PlatformServicePackageStatus.Uploaded.toString())) {
            throw new ApiMessageInterceptionException(argerr("platform service package[uuid:%s] is in status[%s], only [%s] can be deployed",
                    pkg.getUuid(), pkg.getStatus(), PlatformServicePackageStatus.Uploaded));
        }
        if (pkg.getActiveApiId() != null) {
            throw new ApiMessageInterceptionException(argerr("platform service package[uuid:%s] has active operation apiId[%s]",
                    pkg.getUuid(), pkg.getActiveApiId()));
        }
        if (pkg.getImageUuid() == null) {
            throw new ApiMessageInterceptionException(argerr("platform service package[uuid:%s] has no image", pkg.getUuid()));
        }
        ImageVO image = dbf.findByUuid(pkg.getImageUuid(), ImageVO.class);
        // A missing image row and an image that is not Ready produce the same error.
        if (image == null || image.getStatus() != ImageStatus.Ready) {
            throw new ApiMessageInterceptionException(argerr("platform service package[uuid:%s] image[uuid:%s] is not Ready",
                    pkg.getUuid(), pkg.getImageUuid()));
        }
        // Only a qcow2 expectation is enforced. When getExpectedImageFormat returns raw, because
        // the root storage is Ceph, the image format is not compared here.
        String expectedFormat = getExpectedImageFormat(msg);
        if (Objects.equals(expectedFormat, "qcow2") && !Objects.equals(image.getFormat(), "qcow2")) {
            throw new ApiMessageInterceptionException(argerr("platform service package[uuid:%s] image[uuid:%s] format is [%s], expected [%s]",
                    pkg.getUuid(), pkg.getImageUuid(), image.getFormat(), expectedFormat));
        }

        // For ZLR packages the management-node account must exist. A blank username is treated as
        // admin, and other names are trimmed before the lookup, so " ops " looks up "ops".
        if (Objects.equals(pkg.getServiceType(), "ZLR")) {
            String mnUsername = StringUtils.isBlank(msg.getMnUsername()) ? "admin" : msg.getMnUsername().trim();
            if (!Q.New(AccountVO.class).eq(AccountVO_.name, mnUsername).isExists()) {
                throw new ApiMessageInterceptionException(argerr("management node account[%s] is not found", mnUsername));
            }
        }

        // There are two exclusive network modes. In the first, a static IPv4 address is given on
        // exactly one L3 network, and the netmask and gateway are inferred or checked. In the
        // second, addresses are allocated automatically: netmask and gateway must be absent, and
        // each L3 needs DHCP and free addresses.
        if (!StringUtils.isEmpty(msg.getStaticIp())) {
            if (msg.getL3NetworkUuids().size() != 1) {
                throw new ApiMessageInterceptionException(argerr("staticIp can only be specified when one L3 network is selected"));
            }
            if (!NetworkUtils.isIpv4Address(msg.getStaticIp())) {
                throw new ApiMessageInterceptionException(argerr("staticIp[%s] is not a valid IPv4 address", msg.getStaticIp()));
            }
            validateStaticIpv4Network(msg);
        } else {
            if (!StringUtils.isEmpty(msg.getNetmask()) || !StringUtils.isEmpty(msg.getGateway())) {
                throw new ApiMessageInterceptionException(argerr("netmask and gateway can only be specified together with staticIp"));
            }
            validateAutoIpAllocationNetwork(msg.getL3NetworkUuids());
        }

        // Undeployed is not in this list, so instances in that state never block a new deploy of
        // the same service type.
        List<String> activeStates = Arrays.asList(
                PlatformServiceInstanceState.Deploying.toString(),
                PlatformServiceInstanceState.Deployed.toString(),
                PlatformServiceInstanceState.DeployFailed.toString(),
                PlatformServiceInstanceState.Undeploying.toString());
        List<PlatformServiceInstanceVO> instances = Q.New(PlatformServiceInstanceVO.class)
                .eq(PlatformServiceInstanceVO_.serviceType, pkg.getServiceType())
                .in(PlatformServiceInstanceVO_.state, activeStates)
                .list();
        for (PlatformServiceInstanceVO instance : instances) {
            // A DeployFailed instance that left no VM behind is skipped. Any other matching
            // instance rejects the deploy, naming that instance and its state.
            if (Objects.equals(instance.getState(), PlatformServiceInstanceState.DeployFailed.toString())
                    && instance.getVmInstanceUuid() == null) {
                continue;
            }
            throw new ApiMessageInterceptionException(argerr("platform service[%s] already has instance[uuid:%s,state:%s], undeploy it before deploying again",
                    pkg.getServiceType(), instance.getUuid(), instance.getState()));
        }
    }

    /**
     * Without an explicit root-volume primary storage the expected format is qcow2. A storage
     * whose type is Ceph expects raw. Any other type, or a uuid with no matching row (null type),
     * yields qcow2.
     */
    private String getExpectedImageFormat(APIDeployPlatformServiceMsg msg) {
        if (StringUtils.isEmpty(msg.getPrimaryStorageUuidForRootVolume())) {
            return "qcow2";
        }

        String psType = Q.New(PrimaryStorageVO.class)
                .select(PrimaryStorageAO_.type)
                .eq(ResourceVO_.uuid, msg.getPrimaryStorageUuidForRootVolume())
                .findValue();
        return Objects.equals(psType, "Ceph") ? "raw" : "qcow2";
    }

    private void validateStaticIpv4Network(APIDeployPlatformServiceMsg msg) {
        String l3Uuid = msg.getL3NetworkUuids().get(0);
        List<NormalIpRangeVO> ranges = Q.New(NormalIpRangeVO.class)
                .eq(IpRangeAO_.l3NetworkUuid, l3Uuid)
                .eq(IpRangeAO_.ipVersion, IPv6Constants.IPv4)
                .list();

        NormalIpRangeVO range = ranges.stream()
                .filter(it -> NetworkUtils.isIpv4InRange(msg.getStaticIp(), it.getStartIp(), it.getEndIp()))
                .findFirst()
                .orElseGet(() -> ranges.stream()
                        .filter(it -> NetworkUtils.isIpv4InCidr(it.getGateway(), NetworkUtils.getCidrFromIpMask(msg.getStaticIp(), it.getNetmask())))
                        .findFirst()
                        .orElse(null));
        // With no matching range, the values come from an existing used IPv4 entry on the L3.
        // Values the caller supplied are kept and only empty ones are filled. The call fails if
        // either value is still empty.
        if (range == null) {
            UsedIpVO reference = findStaticIpv4NetworkReference(msg, l3Uuid);
            if (StringUtils.isEmpty(msg.getNetmask()) && reference != null) {
                msg.setNetmask(reference.getNetmask());
            }
            if (StringUtils.isEmpty(msg.getGateway()) && reference != null) {
                msg.setGateway(reference.getGateway());
            }
            if (StringUtils.isEmpty(msg.getNetmask()) || StringUtils.isEmpty(msg.getGateway())) {
                throw new ApiMessageInterceptionException(argerr("netmask and gateway cannot be inferred for staticIp on L3 network[uuid:%s] because it has neither a normal IPv4 range nor an existing IPv4 NIC with complete network metadata", l3Uuid));
            }
        } else {
            // With a matching range, a supplied netmask or gateway must equal the range's value as
            // a string, and an empty one is copied from the range.
            if (StringUtils.isEmpty(msg.getNetmask())) {
                msg.setNetmask(range.getNetmask());
            } else if (!Objects.equals(msg.getNetmask(), range.getNetmask())) {
                throw new ApiMessageInterceptionException(argerr("netmask error for L3 network[uuid:%s], expect: %s, got: %s",
                        l3Uuid, range.getNetmask(), msg.getNetmask()));
            }
            if (StringUtils.isEmpty(msg.getGateway())) {
                msg.setGateway(range.getGateway());
            } else if (!Objects.equals(msg.getGateway(), range.getGateway())) {
                throw new ApiMessageInterceptionException(argerr("gateway error for L3 network[uuid:%s], expect: %s, got: %s",
                        l3Uuid, range.getGateway(), msg.getGateway()));
            }
        }

        // These checks apply after both branches, so they cover values the caller typed as well as
        // inferred ones.
        if (!NetworkUtils.isNetmask(msg.getNetmask())) {
            throw new ApiMessageInterceptionException(argerr("netmask[%s] is invalid", msg.getNetmask()));
        }
        if (!NetworkUtils.isIpv4Address(msg.getGateway())) {
            throw new ApiMessageInterceptionException(argerr("gateway[%s] is not a valid IPv4 address", msg.getGateway()));
        }

        String cidr = NetworkUtils.getCidrFromIpMask(msg.getStaticIp(), msg.getNetmask());
        if (!isUsableStaticIpv4Address(msg.getStaticIp(), cidr)) {
            throw new ApiMessageInterceptionException(argerr("staticIp[%s] is not an available host address in subnet[%s]", msg.getStaticIp(), cidr));
        }
        if (!NetworkUtils.isIpv4InCidr(msg.getGateway(), cidr)) {
            throw new ApiMessageInterceptionException(argerr("staticIp[%s] and gateway[%s] are not in the same subnet with netmask[%s]",
                    msg.getStaticIp(), msg.getGateway(), msg.getNetmask()));
        }
    }

    /**
     * Package-private and static, so it can be called without an interceptor instance. It reduces
     * to a CIDR membership test of the address.
     */
    static boolean isUsableStaticIpv4Address(String staticIp, String cidr) {
        return NetworkUtils.isIpv4InCidr(staticIp, cidr);
    }

    /**
     * Returns the first used IPv4 entry on the L3 that can describe the static IP's subnet. Its
     * netmask and gateway must be valid and must agree with whatever the caller supplied, and its
     * gateway must lie in the static IP's subnet under its own netmask. Returns null when none
     * qualifies, including when the L3 has no used IPs.
     */
    private UsedIpVO findStaticIpv4NetworkReference(APIDeployPlatformServiceMsg msg, String l3Uuid) {
        List<UsedIpVO> usedIps = Q.New(UsedIpVO.class)
                .eq(UsedIpVO_.l3NetworkUuid, l3Uuid)
                .eq(UsedIpVO_.ipVersion, IPv6Constants.IPv4)
                .list();
        for (UsedIpVO usedIp : usedIps) {
            if (!NetworkUtils.isNetmask(usedIp.getNetmask()) || !NetworkUtils.isIpv4Address(usedIp.getGateway())) {
                continue;
            }
            if (!StringUtils.isEmpty(msg.getNetmask()) && !Objects.equals(msg.getNetmask(), usedIp.getNetmask())) {
                continue;
            }
            if (!StringUtils.isEmpty(msg.getGateway()) && !Objects.equals(msg.getGateway(), usedIp.getGateway())) {
                continue;
            }
            String cidr = NetworkUtils.getCidrFromIpMask(msg.getStaticIp(), usedIp.getNetmask());
            if (NetworkUtils.isIpv4InCidr(usedIp.getGateway(), cidr)) {
                return usedIp;
            }
        }
        return null;
    }

    /**
     * Each L3 needs a DHCP network-service reference and at least one free address in a normal
     * IPv4 range. The first L3 that fails aborts the call with its uuid. An empty list passes
     * without any query.
     */
    private void validateAutoIpAllocationNetwork(List<String> l3NetworkUuids) {
        for (String l3Uuid : l3NetworkUuids) {
            boolean dhcpEnabled = Q.New(NetworkServiceL3NetworkRefVO.class)
                    .eq(NetworkServiceL3NetworkRefVO_.l3NetworkUuid, l3Uuid)
                    .eq(NetworkServiceL3NetworkRefVO_.networkServiceType, NetworkServiceType.DHCP.toString())
                    .isExists();
            if (!dhcpEnabled) {
                throw new ApiMessageInterceptionException(argerr("staticIp is not specified, L3 network[uuid:%s] must have DHCP network service for automatic IP allocation", l3Uuid));
            }
            if (!hasAvailableNormalIpv4Address(l3Uuid)) {
                throw new ApiMessageInterceptionException(argerr("staticIp is not specified, L3 network[uuid:%s] has no available normal IPv4 range for automatic IP allocation", l3Uuid));
            }
        }
    }

    /**
     * Returns true as soon as any normal IPv4 range of the L3 yields one free address from
     * IpRangeHelper.getFreeIp. Returns false when the L3 has no such ranges or every range returns
     * an empty result.
     */
    private boolean hasAvailableNormalIpv4Address(String l3NetworkUuid) {
        List<NormalIpRangeVO> ranges = Q.New(NormalIpRangeVO.class)
                .eq(IpRangeAO_.l3NetworkUuid, l3NetworkUuid)
                .eq(IpRangeAO_.ipVersion, IPv6Constants.IPv4)
                .list();
        for (NormalIpRangeVO range : ranges) {
            if (!IpRangeHelper.getFreeIp(range, 1, "0.0.0.0").isEmpty()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Messages with no resolvable VM pass untouched. A VM referenced by any platform-service
     * instance record is rejected, and the error includes the message class's simple name so the
     * caller can see which API was refused.
     */
    private void validateServiceVmLifecycleGuard(APIMessage msg) {
        String vmUuid = getTargetVmUuid(msg);
        if (StringUtils.isEmpty(vmUuid)) {
            return;
        }
        if (isPlatformServiceVm(vmUuid)) {
            throw new ApiMessageInterceptionException(argerr(
                    "VM[uuid:%s] is managed by platform service and cannot be operated by normal VM API[%s]; use platform service APIs such as undeployPlatformService instead",
                    vmUuid, msg.getClass().getSimpleName()));
        }
    }

    /**
     * This is an existence check only. An instance in any state, including Undeployed, still marks
     * its VM as managed.
     */
    private boolean isPlatformServiceVm(String vmUuid) {
        return Q.New(PlatformServiceInstanceVO.class)
                .eq(PlatformServiceInstanceVO_.vmInstanceUuid, vmUuid)
                .isExists();
    }

    /**
     * A VmInstanceMessage uses its own VM uuid unless it is exempt (start, stop or a sync call) or
     * carries an empty uuid. In those cases it falls through to the type-specific lookups below.
     * Those lookups resolve the VM through the volume, NIC or CD-ROM the message names. Null means
     * there is nothing to guard.
     */
    private String getTargetVmUuid(APIMessage msg) {
        if (msg instanceof VmInstanceMessage && shouldGuardVmInstanceMessage(msg)) {
            String vmUuid = ((VmInstanceMessage) msg).getVmInstanceUuid();
            if (!StringUtils.isEmpty(vmUuid)) {
                return vmUuid;
            }
        }

        if (msg instanceof APIAttachDataVolumeToVmMsg) {
            return ((APIAttachDataVolumeToVmMsg) msg).getVmInstanceUuid();
        } else if (msg instanceof APIDetachDataVolumeFromVmMsg) {
            APIDetachDataVolumeFromVmMsg dmsg = (APIDetachDataVolumeFromVmMsg) msg;
            if (!StringUtils.isEmpty(dmsg.getVmUuid())) {
                return dmsg.getVmUuid();
            }
            // When the detach message names no VM, the volume's current VM is read from its row. A
            // volume attached to no VM gives null, and the guard lets the message pass.
            return Q.New(VolumeVO.class)
                    .eq(ResourceVO_.uuid, dmsg.getVolumeUuid())
                    .select(VolumeAO_.vmInstanceUuid)
                    .findValue();
        } else if (msg instanceof APIDeleteVmNicMsg) {
            return getVmUuidByNicUuid(((APIDeleteVmNicMsg) msg).getUuid());
        } else if (msg instanceof APIAttachL3NetworkToVmNicMsg) {
            return getVmUuidByNicUuid(((APIAttachL3NetworkToVmNicMsg) msg).getVmNicUuid());
        } else if (msg instanceof APIDeleteVmCdRomMsg) {
            return getVmUuidByCdRomUuid(((APIDeleteVmCdRomMsg) msg).getUuid());
        } else if (msg instanceof APIUpdateVmCdRomMsg) {
            return getVmUuidByCdRomUuid(((APIUpdateVmCdRomMsg) msg).getUuid());
        }

        return null;
    }

    /**
     * Start and stop remain allowed on service VMs, and APISyncCallMessage subtypes are not
     * guarded through their VM uuid.
     */
    private boolean shouldGuardVmInstanceMessage(APIMessage msg) {
        if (isAllowedPlatformServiceVmPowerOperation(msg)) {
            return false;
        }

        return !(msg instanceof APISyncCallMessage);
    }

    private boolean isAllowedPlatformServiceVmPowerOperation(APIMessage msg) {
        return msg instanceof APIStartVmInstanceMsg || msg instanceof APIStopVmInstanceMsg;
    }

    /**
     * An empty NIC uuid returns null without querying; an unknown NIC also yields null from
     * findValue.
     */
    private String getVmUuidByNicUuid(String nicUuid) {
        if (StringUtils.isEmpty(nicUuid)) {
            return null;
        }
        return Q.New(VmNicVO.class)
                .eq(ResourceVO_.uuid, nicUuid)
                .select(VmNicVO_.vmInstanceUuid)
                .findValue();
    }

    /**
     * Same pattern as the NIC lookup, applied to CD-ROM rows.
     */
    private String getVmUuidByCdRomUuid(String cdRomUuid) {
        if (StringUtils.isEmpty(cdRomUuid)) {
            return null;
        }
        return Q.New(VmCdRomVO.class)
                .eq(ResourceVO_.uuid, cdRomUuid)
                .select(VmCdRomVO_.vmInstanceUuid)
                .findValue();
    }

    /**
     * Requires an existing instance that has a VM, is in Deployed state and has no operation in
     * flight, and whose VM is Running. If the VM row is missing the state is null, which is not
     * Running, so the check is rejected with state[null].
     */
    private void validate(APICheckPlatformServiceHealthMsg msg) {
        PlatformServiceInstanceVO instance = dbf.findByUuid(msg.getUuid(), PlatformServiceInstanceVO.class);
        if (instance == null || instance.getVmInstanceUuid() == null) {
            throw new ApiMessageInterceptionException(argerr("platform service instance[uuid:%s] has no service VM", msg.getUuid()));
        }
        if (!Objects.equals(instance.getState(), PlatformServiceInstanceState.Deployed.toString())) {
            throw new ApiMessageInterceptionException(argerr("platform service instance[uuid:%s] is in state[%s], only [%s] can be checked",
                    instance.getUuid(), instance.getState(), PlatformServiceInstanceState.Deployed));
        }
        if (instance.getActiveApiId() != null) {
            throw new ApiMessageInterceptionException(argerr("platform service instance[uuid:%s] has active operation apiId[%s]",
                    instance.getUuid(), instance.getActiveApiId()));
        }
        VmInstanceState state = Q.New(VmInstanceVO.class)
                .eq(ResourceVO_.uuid, instance.getVmInstanceUuid())
                .select(VmInstanceAO_.state)
                .findValue();
        if (state != VmInstanceState.Running) {
            throw new ApiMessageInterceptionException(argerr("platform service VM[uuid:%s] is in state[%s], only Running VM can be checked",
                    instance.getVmInstanceUuid(), state));
        }
    }

    /**
     * Passes when the instance does not exist. Otherwise it rejects a Deploying instance or one
     * with an active operation; all other states, including Undeployed and DeployFailed, pass.
     */
    private void validate(APIUndeployPlatformServiceMsg msg) {
        PlatformServiceInstanceVO instance = dbf.findByUuid(msg.getUuid(), PlatformServiceInstanceVO.class);
        if (instance != null && Objects.equals(instance.getState(), PlatformServiceInstanceState.Deploying.toString())) {
            throw new ApiMessageInterceptionException(argerr("platform service instance[uuid:%s] is deploying and cannot be undeployed now", msg.getUuid()));
        }
        if (instance != null && instance.getActiveApiId() != null) {
            throw new ApiMessageInterceptionException(argerr("platform service instance[uuid:%s] has active operation apiId[%s]",
                    instance.getUuid(), instance.getActiveApiId()));
        }
    }

    /**
     * A missing package passes. Deletion requires Uploaded or UploadFailed status and no active
     * operation.
     */
    private void validate(APIDeletePlatformServicePackageMsg msg) {
        PlatformServicePackageVO pkg = dbf.findByUuid(msg.getUuid(), PlatformServicePackageVO.class);
        if (pkg == null) {
            return;
        }

        if (!Arrays.asList(PlatformServicePackageStatus.Uploaded.toString(),
                PlatformServicePackageStatus.UploadFailed.toString()).contains(pkg.getStatus())) {
            throw new ApiMessageInterceptionException(argerr("platform service package[uuid:%s] is in status[%s], cannot be deleted now",
                    pkg.getUuid(), pkg.getStatus()));
        }
        if (pkg.getActiveApiId() != null) {
            throw new ApiMessageInterceptionException(argerr("platform service package[uuid:%s] has active operation apiId[%s]",
                    pkg.getUuid(), pkg.getActiveApiId()));
        }

        // Every instance built from this package must be Undeployed and must leave no VM row
        // behind. An Undeployed instance whose VM still exists blocks deletion, as does any
        // instance in another state.
        List<PlatformServiceInstanceVO> instances = Q.New(PlatformServiceInstanceVO.class)
                .eq(PlatformServiceInstanceVO_.packageUuid, pkg.getUuid())
                .list();
        for (PlatformServiceInstanceVO instance : instances) {
            boolean hasResidualVm = instance.getVmInstanceUuid() != null
                    && Q.New(VmInstanceVO.class).eq(ResourceVO_.uuid, instance.getVmInstanceUuid()).isExists();
            if (Objects.equals(instance.getState(), PlatformServiceInstanceState.Undeployed.toString()) && !hasResidualVm) {
                continue;
            }
            throw new ApiMessageInterceptionException(argerr("platform service package[uuid:%s] is still used by instance[uuid:%s,state:%s], undeploy it before deleting package",
                    pkg.getUuid(), instance.getUuid(), instance.getState()));
        }
    }

    /**
     * Classes whose messages the mediator hands to intercept. The five platform-service types
     * reach their validators; the remaining entries reach the lifecycle guard.
     */
    @Override
    public List<Class> getMessageClassToIntercept() {
        return CollectionDSL.list(
                APIUploadPlatformServicePackageMsg.class,
                APIDeployPlatformServiceMsg.class,
                APICheckPlatformServiceHealthMsg.class,
                APIUndeployPlatformServiceMsg.class,
                APIDeletePlatformServicePackageMsg.class,
                VmInstanceMessage.class,
                APIAttachDataVolumeToVmMsg.class,
                APIDetachDataVolumeFromVmMsg.class,
                APIDeleteVmNicMsg.class,
                APIAttachL3NetworkToVmNicMsg.class);
    }

    /**
     * END requests a place at the end of the interceptor chain.
     */
    @Override
    public InterceptorPosition getPosition() {
        return InterceptorPosition.END;
    }
}
