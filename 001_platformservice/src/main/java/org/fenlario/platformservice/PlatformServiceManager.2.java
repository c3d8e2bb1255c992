package org.fenlario.platformservice;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.fenlario.compute.vm.NewVmInstanceMsgBuilder;
import org.fenlario.compute.vm.VmSystemTags;
import org.fenlario.core.Platform;
import org.fenlario.core.db.DatabaseFacade;
import org.fenlario.core.db.Q;
import org.fenlario.core.db.SQL;
import org.fenlario.ha.HaSystemTags;
import org.fenlario.ha.VmHaLevel;
import org.fenlario.header.AbstractService;
import org.fenlario.header.cluster.ClusterAO_;
import org.fenlario.header.cluster.ClusterVO;
import org.fenlario.header.core.ReturnValueCompletion;
import org.fenlario.header.errorcode.ErrorCode;
import org.fenlario.header.host.HostAO_;
import org.fenlario.header.host.HostVO;
import org.fenlario.header.image.ImageAO_;
import org.fenlario.header.image.ImageArchitecture;
import org.fenlario.header.image.ImageBackupStorageRefInventory;
import org.fenlario.header.image.ImageBootMode;
import org.fenlario.header.image.ImageInventory;
import org.fenlario.header.image.ImagePlatform;
import org.fenlario.header.image.ImageStatus;
import org.fenlario.header.image.ImageVO;
import org.fenlario.header.managementnode.ManagementNodeReadyExtensionPoint;
import org.fenlario.header.storage.backup.BackupStorageAO_;
import org.fenlario.header.storage.backup.BackupStorageState;
import org.fenlario.header.storage.backup.BackupStorageStatus;
import org.fenlario.header.storage.backup.BackupStorageVO;
import org.fenlario.header.storage.primary.PrimaryStorageAO_;
import org.fenlario.header.storage.primary.PrimaryStorageVO;
import org.fenlario.header.vm.CreateVmInstanceMsg;
import org.fenlario.header.vm.VmCreationStrategy;
import org.fenlario.header.vm.VmInstanceInventory;
import org.fenlario.header.vo.ResourceVO_;
import org.fenlario.network.service.CollectVmTypeNeedToApplyNetworkServiceExtensionPoint;
import org.fenlario.platformservice.api.APIDeployPlatformServiceMsg;
import org.fenlario.platformservice.api.PlatformServiceInstanceInventory;
import org.fenlario.platformservice.api.PlatformServicePackageInventory;
import org.fenlario.utils.Utils;
import org.fenlario.utils.logging.CLogger;
import org.fenlario.utils.path.PathUtil;

import static org.fenlario.utils.CollectionDSL.e;
import static org.fenlario.utils.CollectionDSL.map;

public class PlatformServiceManager extends AbstractService implements ManagementNodeReadyExtensionPoint, CollectVmTypeNeedToApplyNetworkServiceExtensionPoint {
    static final CLogger logger = Utils.getLogger(PlatformServiceManager.class);

    @Autowired
    DatabaseFacade dbf;

    private void uploadLocalPackageFileToBackupStorage(final UploadPlatformServicePackageMsg msg,
                                                       final PlatformServicePackageVO vo,
                                                       final ReturnValueCompletion<PlatformServicePackageInventory> completion) {
    }

    /**
     * An explicit backup storage request always wins. Otherwise only Ready refs count, and a uuid
     * comes back only when exactly one distinct backup storage holds the image. Two Ready refs on
     * the same storage give that storage; Ready refs on two storages, or none, give null.
     */
    final String resolveImportedBackupStorageUuid(String requestedBackupStorageUuid, ImageInventory image) {
        if (requestedBackupStorageUuid != null) {
            return requestedBackupStorageUuid;
        }

        List<String> backupStorageUuids = image.getBackupStorageRefs().stream()
                .filter(ref -> ImageStatus.Ready.toString().equals(ref.getStatus()))
                .map(ImageBackupStorageRefInventory::getBackupStorageUuid)
                .distinct()
                .collect(Collectors.toList());

        return backupStorageUuids.size() == 1 ? backupStorageUuids.get(0) : null;
    }

    /**
     * A named backup storage must be Enabled and Connected, or the result is null; it never falls
     * back to picking another one.
     */
    private String resolveBackupStorageUuid(String backupStorageUuid) {
        if (backupStorageUuid != null) {
            BackupStorageVO bs = Q.New(BackupStorageVO.class)
                    .eq(ResourceVO_.uuid, backupStorageUuid)
                    .find();
            if (bs != null && bs.getState() == BackupStorageState.Enabled && bs.getStatus() == BackupStorageStatus.Connected) {
                return bs.getUuid();
            }
            return null;
        }

        // Without a named storage, pick the Enabled, Connected one with the most available
        // capacity. Rows with null capacity are skipped, and null comes back when nothing
        // qualifies.
        return Q.New(BackupStorageVO.class)
                .eq(BackupStorageAO_.state, BackupStorageState.Enabled)
                .eq(BackupStorageAO_.status, BackupStorageStatus.Connected)
                .notNull(BackupStorageAO_.availableCapacity)
                .orderByDesc(BackupStorageAO_.availableCapacity)
                .select(ResourceVO_.uuid)
                .limit(1)
                .findValue();
    }

    private String buildUploadInstallPath(String packageUuid, String url) {
        String fileName = PathUtil.fileName(StringUtils.removeStart(url, "upload://"));
        if (StringUtils.isEmpty(fileName)) {
            fileName = "package.qcow2";
        }
        fileName = fileName.replaceAll("[^A-Za-z0-9._-]", "_");
        return String.format("/opt/zstack/platform-service-packages/%s/%s", packageUuid, fileName);
    }

    /**
     * Returns false when the tracker holds no upload data for the package, leaving the caller to
     * decide what to do with it.
     */
    private boolean resumeLocalPackageUpload(PlatformServicePackageVO pkg) {
        UploadPlatformServicePackageToBackupStorageData data = UploadPlatformServicePackageToBackupStorageTracker.getUploadData(pkg.getUuid());
        if (data == null) {
            return false;
        }

        logger.info(String.format("resume tracking upload platform service package[uuid:%s] after management node restart", pkg.getUuid()));
        // Progress is reported as step 1 of 2 at 10% and saved before tracking restarts, so the
        // stored state shows the resumed upload first.
        reportPackageProgress(pkg, PlatformServiceOperationState.Running, "UploadFile", 1, 2, 10,
                "resume local qcow2 upload tracking", null);
        dbf.updateAndRefresh(pkg);
        new UploadPlatformServicePackageToBackupStorageTracker().runTrackTask(data);
        return true;
    }

    /**
     * A null error still fails the session, using a generic message. Clearing activeApiId releases
     * the package from the API call that held it, and the change is written at once.
     */
    final void markUploadFileSessionFailed(PlatformServicePackageVO current, ErrorCode error) {
        current.setStatus(PlatformServicePackageStatus.UploadFailed.toString());
        String message = error == null ? "local file upload failed" : error.getDetails();
        reportPackageProgress(current, PlatformServiceOperationState.Failed, "UploadFile", 1, 2, 100,
                "local qcow2 upload failed", message);
        current.setActiveApiId(null);
        dbf.updateAndRefresh(current);
    }

    /**
     * The prefix must match the one stripped in buildUploadInstallPath; a null url is not an
     * upload.
     */
    private boolean isUpload(String url) {
        return url != null && url.startsWith("upload://");
    }

    private void handle(final APIDeployPlatformServiceMsg msg) {
    }

    private void deploy(final APIDeployPlatformServiceMsg msg, final ReturnValueCompletion<PlatformServiceInstanceInventory> completion) {
    }

    /**
     * The image must exist and be Ready. A qcow2 format is enforced only when qcow2 is expected;
     * when raw is expected, any format passes.
     */
    private boolean isPackageImageReady(PlatformServicePackageVO pkg, APIDeployPlatformServiceMsg msg) {
        if (pkg == null || pkg.getImageUuid() == null) {
            return false;
        }
        ImageVO image = dbf.findByUuid(pkg.getImageUuid(), ImageVO.class);
        if (image == null || image.getStatus() != ImageStatus.Ready) {
            return false;
        }
        String expectedFormat = getExpectedImageFormat(msg);
        if (Objects.equals(expectedFormat, "qcow2")) {
            return Objects.equals(image.getFormat(), "qcow2");
        }
        return true;
    }

    /**
     * With no root volume primary storage the format is qcow2. Ceph primary storage needs raw, and
     * any other type, or an unknown uuid, needs qcow2.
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

    /**
     * Returns an error for the first instance of the same service type that blocks a deployment,
     * or null when none does.
     */
    private ErrorCode validateNoActiveInstanceForDeploy(PlatformServicePackageVO pkg) {
        List<String> activeStates = Arrays.asList(
                PlatformServiceInstanceState.Deploying.toString(),
                PlatformServiceInstanceState.Deployed.toString(),
                PlatformServiceInstanceState.DeployFailed.toString(),
                PlatformServiceInstanceState.Undeploying.toString()
        );
        List<PlatformServiceInstanceVO> instances = Q.New(PlatformServiceInstanceVO.class)
                .eq(PlatformServiceInstanceVO_.serviceType, pkg.getServiceType())
                .in(PlatformServiceInstanceVO_.state, activeStates)
                .list();
        for (PlatformServiceInstanceVO instance : instances) {
            // a DeployFailed instance without a VM does not block a new deployment
            if (Objects.equals(instance.getState(), PlatformServiceInstanceState.DeployFailed.toString())
                    && instance.getVmInstanceUuid() == null) {
                continue;
            }
            return Platform.operr(
                    "platform service[%s] already has instance[uuid:%s,state:%s], undeploy it before deploying again",
                    pkg.getServiceType(), instance.getUuid(), instance.getState());
        }
        return null;
    }

    /**
     * This conditional update reverts the package to Uploaded only while it is still Deploying.
     * Any other status is left untouched, and a second call does nothing.
     */
    final void releaseDeployingPackage(String packageUuid) {
        SQL.New(PlatformServicePackageVO.class)
                .eq(ResourceVO_.uuid, packageUuid)
                .eq(PlatformServicePackageVO_.status, PlatformServicePackageStatus.Deploying.toString())
                .set(PlatformServicePackageVO_.status, PlatformServicePackageStatus.Uploaded.toString())
                .set(PlatformServicePackageVO_.activeApiId, null)
                .update();
    }

    /**
     * The L3 network list must not be empty, because its first entry becomes the default network
     * and also carries the static IP tags.
     */
    private CreateVmInstanceMsg buildCreateVmMsg(APIDeployPlatformServiceMsg msg, PlatformServicePackageVO pkg, PlatformServiceInstanceVO instance) {
        CreateVmInstanceMsg cmsg = new CreateVmInstanceMsg();
        cmsg.setAccountUuid(msg.getSession().getAccountUuid());
        cmsg.setResourceUuid(Platform.getUuid());
        cmsg.setName(instance.getName());
        cmsg.setDescription(instance.getDescription());
        cmsg.setImageUuid(pkg.getImageUuid());
        cmsg.setCpuNum(msg.getCpuNum());
        cmsg.setMemorySize(msg.getMemorySize());
        cmsg.setL3NetworkSpecs(NewVmInstanceMsgBuilder.getVmNicSpecsFromVmNicParams(null, msg.getL3NetworkUuids()));
        cmsg.setDefaultL3NetworkUuid(msg.getL3NetworkUuids().get(0));
        cmsg.setClusterUuid(msg.getClusterUuid());
        cmsg.setHostUuid(msg.getHostUuid());
        cmsg.setPrimaryStorageUuidForRootVolume(msg.getPrimaryStorageUuidForRootVolume());
        cmsg.setAllocatorStrategy(msg.getAllocatorStrategy());
        cmsg.setType("MevocoVm");
        cmsg.setPlatform(ImagePlatform.Linux.toString());
        // The same architecture is used for the VM, its root disk and the boot mode, so the three
        // always agree.
        String architecture = resolveTargetArchitecture(msg, pkg);
        cmsg.setArchitecture(architecture);
        cmsg.getRootDisk().setPlatform(ImagePlatform.Linux.toString());
        cmsg.getRootDisk().setArchitecture(architecture);
        applyBootModeForArchitecture(cmsg, architecture);
        cmsg.setVirtio(true);
        cmsg.setStrategy(VmCreationStrategy.InstantStart.toString());
        // Every platform service VM is tagged HA NeverStop.
        cmsg.addSystemTag(HaSystemTags.HA.instantiateTag(map(
                e(HaSystemTags.HA_TOKEN, VmHaLevel.NeverStop.toString()))));

        // The netmask and gateway tags are added only together with a static IP, all bound to the
        // first L3 network.
        if (!StringUtils.isEmpty(msg.getStaticIp())) {
            String l3Uuid = msg.getL3NetworkUuids().get(0);
            cmsg.addSystemTag(VmSystemTags.STATIC_IP.instantiateTag(map(
                    e(VmSystemTags.STATIC_IP_L3_UUID_TOKEN, l3Uuid),
                    e(VmSystemTags.STATIC_IP_TOKEN, msg.getStaticIp()))));
            cmsg.addSystemTag(VmSystemTags.IPV4_NETMASK.instantiateTag(map(
                    e(VmSystemTags.IPV4_NETMASK_L3_UUID_TOKEN, l3Uuid),
                    e(VmSystemTags.IPV4_NETMASK_TOKEN, msg.getNetmask()))));
            cmsg.addSystemTag(VmSystemTags.IPV4_GATEWAY.instantiateTag(map(
                    e(VmSystemTags.IPV4_GATEWAY_L3_UUID_TOKEN, l3Uuid),
                    e(VmSystemTags.IPV4_GATEWAY_TOKEN, msg.getGateway()))));
        }

        return cmsg;
    }

    /**
     * The architecture match ignores case; any architecture other than aarch64 gets no boot mode
     * tag.
     */
    private void applyBootModeForArchitecture(CreateVmInstanceMsg msg, String architecture) {
        // aarch64 VMs are created with UEFI boot mode
        if (!ImageArchitecture.aarch64.toString().equalsIgnoreCase(architecture)) {
            return;
        }
        msg.addSystemTag(VmSystemTags.BOOT_MODE.instantiateTag(map(
                e(VmSystemTags.BOOT_MODE_TOKEN, ImageBootMode.UEFI.toString()))));
    }

    /**
     * Lookup order: the given cluster's architecture; else the cluster of the given host; then the
     * host's own architecture; then the package image's; finally x86_64. When both a cluster and a
     * host are given, the cluster is used first.
     */
    private String resolveTargetArchitecture(APIDeployPlatformServiceMsg msg, PlatformServicePackageVO pkg) {
        String architecture = null;
        if (!StringUtils.isEmpty(msg.getClusterUuid())) {
            architecture = Q.New(ClusterVO.class).select(ClusterAO_.architecture)
                    .eq(ResourceVO_.uuid, msg.getClusterUuid()).findValue();
        } else if (!StringUtils.isEmpty(msg.getHostUuid())) {
            String clusterUuid = Q.New(HostVO.class).select(HostAO_.clusterUuid)
                    .eq(ResourceVO_.uuid, msg.getHostUuid()).findValue();
            if (!StringUtils.isEmpty(clusterUuid)) {
                architecture = Q.New(ClusterVO.class).select(ClusterAO_.architecture)
                        .eq(ResourceVO_.uuid, clusterUuid).findValue();
            }
        }

        // Covers a host whose cluster is missing or has no architecture recorded.
        if (StringUtils.isEmpty(architecture) && !StringUtils.isEmpty(msg.getHostUuid())) {
            architecture = Q.New(HostVO.class).select(HostAO_.architecture)
                    .eq(ResourceVO_.uuid, msg.getHostUuid()).findValue();
        }

        if (StringUtils.isEmpty(architecture) && pkg != null && !StringUtils.isEmpty(pkg.getImageUuid())) {
            architecture = Q.New(ImageVO.class).select(ImageAO_.architecture)
                    .eq(ResourceVO_.uuid, pkg.getImageUuid()).findValue();
        }

        if (StringUtils.isEmpty(architecture)) {
            return ImageArchitecture.x86_64.toString();
        }
        return architecture;
    }

    private void submitInstallAndHealthCheck(final String instanceUuid, final VmInstanceInventory vm,
                                             final String language, final String mnUsername,
                                             final String mnPassword,
                                             final ReturnValueCompletion<PlatformServiceInstanceInventory> completion) {
    }

    private void submitInstallAndHealthCheckWorker(final String instanceUuid, final VmInstanceInventory vm,
                                                   final String managementIp,
                                                   final String language, final String mnUsername,
                                                   final String mnPassword,
                                                   final ReturnValueCompletion<PlatformServiceInstanceInventory> completion) {
    }

    private void runInstallAndHealthCheck(final String instanceUuid, final VmInstanceInventory vm,
                                          final String managementIp,
                                          final String language, final String mnUsername,
                                          final String mnPassword,
                                          final ReturnValueCompletion<PlatformServiceInstanceInventory> completion) {
    }

}
