/*
 * Checks the exact refusal text of the platform service API checks, using packages, images,
 * instances and VM parts inserted as raw rows, so each rule is reached without uploads or real
 * VMs. Each case sends one text API line to the node and compares the error details word for word;
 * an answer without an error fails with the whole answer shown. The cases in a test run in order
 * against one database, so rows added partway through, such as a held instance or a narrowed IP
 * range, change which rule the later lines reach.
 */
package org.fenlario.platformservice.jobs;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;

import com.google.gson.JsonParser;
import org.fenlario.core.Platform;
import org.fenlario.core.db.DatabaseFacade;
import org.fenlario.core.db.SQL;
import org.fenlario.header.network.l3.IpRangeAO_;
import org.fenlario.header.network.l3.NormalIpRangeVO;
import org.fenlario.header.network.service.NetworkServiceL3NetworkRefVO;
import org.fenlario.management.ManagementNode;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

// Refusals of the platform service APIs, typed as a user types them, on rows written straight to the database.
class InterceptorRulesTest {
    private static final String L3 = "5eed0000000000000000000000000004";
    /**
     * Shared text for a static IP whose netmask and gateway can be filled in neither from a range
     * nor from a NIC on the network.
     */
    private static final String NO_INFER = "netmask and gateway cannot be inferred for staticIp on L3 network[uuid:" + L3 + "] because it has neither a normal IPv4 range nor an existing IPv4 NIC with complete network metadata";
    @TempDir Path dir;
    private ManagementNode node;

    @BeforeEach
    void start() {
        node = new ManagementNode();
        node.start(dir.resolve("data").toFile());
    }

    @AfterEach
    void stop() {
        node.stop();
    }

    @Test
    void deployRefusals() {
        // none is a uuid with no row; wait is still uploading; busy has an active API id; wait and
        // busy each point at a ready qcow2 image.
        String none = Platform.getUuid(), wait = pkg("ZCenter", "Uploading", null, image("qcow2")), busy = pkg("ZCenter", "Uploaded", "api-1", image("qcow2"));
        // bare has no image; lost points at an image uuid with no row, which is reported as not
        // Ready.
        String bare = pkg("ZCenter", "Uploaded", null, null), gone = Platform.getUuid(), lost = pkg("ZCenter", "Uploaded", null, gone);
        // raw points at a raw-format image; zlr is a second service type, used to reach the
        // account check.
        String raw = image("raw"), rawPkg = pkg("ZCenter", "Uploaded", null, raw), zlr = pkg("ZLR", "Uploaded", null, image("qcow2"));
        refused("PlatformServicePackageVO[uuid:" + none + "] of parameter[packageUuid] is not found", deploy(none, ""));
        refused("platform service package[uuid:" + wait + "] is in status[Uploading], only [Uploaded] can be deployed", deploy(wait, ""));
        refused("platform service package[uuid:" + busy + "] has active operation apiId[api-1]", deploy(busy, ""));
        refused("platform service package[uuid:" + bare + "] has no image", deploy(bare, ""));
        refused("platform service package[uuid:" + lost + "] image[uuid:" + gone + "] is not Ready", deploy(lost, ""));
        refused("platform service package[uuid:" + rawPkg + "] image[uuid:" + raw + "] format is [raw], expected [qcow2]", deploy(rawPkg, " primaryStorageUuidForRootVolume=5eed0000000000000000000000000007"));
        // The quoted name with spaces around it is reported as ghost, so the name is trimmed
        // before the lookup.
        refused("management node account[ghost] is not found", deploy(zlr, " mnUsername=\"  ghost \""));
        // The network rules; a later l3NetworkUuids word overrides the first, as the node sets fields in order.
        String ok = pkg("ZCenter", "Uploaded", null, image("qcow2"));
        refused("staticIp can only be specified when one L3 network is selected", deploy(ok, " staticIp=127.0.10.20 l3NetworkUuids=" + L3 + "," + L3));
        // 300 is outside the 0 to 255 range of an octet.
        refused("staticIp[127.0.10.300] is not a valid IPv4 address", deploy(ok, " staticIp=127.0.10.300"));
        refused("netmask and gateway can only be specified together with staticIp", deploy(ok, " netmask=255.255.255.0"));
        // For a static IP inside the network's range, each given netmask and gateway is compared
        // on its own with the range's values.
        refused("netmask error for L3 network[uuid:" + L3 + "], expect: 255.255.255.0, got: 255.255.0.0", deploy(ok, " staticIp=127.0.10.20 netmask=255.255.0.0"));
        refused("gateway error for L3 network[uuid:" + L3 + "], expect: 127.0.10.1, got: 127.0.10.2", deploy(ok, " staticIp=127.0.10.20 gateway=127.0.10.2"));
        // An address outside the range that comes with only a netmask falls back to inference, and
        // inference finds nothing.
        refused(NO_INFER, deploy(ok, " staticIp=10.0.0.5 netmask=255.255.255.0"));
        refused("netmask[255.0.255.0] is invalid", deploy(ok, " staticIp=10.0.0.5 netmask=255.0.255.0 gateway=10.0.0.1"));
        refused("gateway[10.0.0] is not a valid IPv4 address", deploy(ok, " staticIp=10.0.0.5 netmask=255.255.255.0 gateway=10.0.0"));
        // Under a /24 mask the third octets differ, so the address and the gateway lie in
        // different subnets.
        refused("staticIp[10.0.0.5] and gateway[10.0.1.1] are not in the same subnet with netmask[255.255.255.0]", deploy(ok, " staticIp=10.0.0.5 netmask=255.255.255.0 gateway=10.0.1.1"));
        // A NIC's address in another subnet lends no netmask and gateway.
        row("UsedIpVO", "l3NetworkUuid, ip, netmask, gateway, ipVersion", L3, "10.9.0.7", "255.255.255.0", "10.9.0.1", 4);
        refused(NO_INFER, deploy(ok, " staticIp=10.0.0.5"));
        // From here on a deploy the rules let through stops at this instance, before any VM is made.
        String held = instance(ok, "DeployFailed", row("VmInstanceVO", "state", "Stopped"), null);
        refused("platform service[ZCenter] already has instance[uuid:" + held + ",state:DeployFailed], undeploy it before deploying again", deploy(ok, ""));
        // A range holding only its gateway has no address to hand out; without DHCP none is handed out at all.
        SQL.New(NormalIpRangeVO.class).eq(IpRangeAO_.l3NetworkUuid, L3).set(IpRangeAO_.startIp, "127.0.10.1").set(IpRangeAO_.endIp, "127.0.10.1").update();
        // This refusal comes out even though the held instance exists, so the range rule is
        // checked before the one-instance rule.
        refused("staticIp is not specified, L3 network[uuid:" + L3 + "] has no available normal IPv4 range for automatic IP allocation", deploy(ok, ""));
        // Deleting this network-service row takes DHCP off the network, as the next refusal shows.
        Platform.getComponentLoader().getComponent(DatabaseFacade.class).removeByPrimaryKey("5eed0000000000000000000000000005", NetworkServiceL3NetworkRefVO.class);
        refused("staticIp is not specified, L3 network[uuid:" + L3 + "] must have DHCP network service for automatic IP allocation", deploy(ok, ""));
        // The .255 address is the subnet's broadcast address, so it is no host address even when
        // given as a static IP.
        refused("staticIp[127.0.10.255] is not an available host address in subnet[127.0.10.0/24]", deploy(ok, " staticIp=127.0.10.255"));
    }

    @Test
    void healthAndUndeployRefusals() {
        // vm is a stopped VM row and stopped points at it; noVm has no VM at all.
        String none = Platform.getUuid(), vm = row("VmInstanceVO", "state", "Stopped"), stopped = instance("p", "Deployed", vm, null), noVm = instance("p", "DeployFailed", null, null);
        String undeployed = instance("p", "Undeployed", row("VmInstanceVO", "state", "Running"), null), busy = instance("p", "Deployed", row("VmInstanceVO", "state", "Running"), "api-2");
        // orphan points at a VM uuid that has no row.
        String deploying = instance("p", "Deploying", null, null), noRow = Platform.getUuid(), orphan = instance("p", "Deployed", noRow, null);
        // The not-found and busy refusals are shared by both APIs, so each is checked against
        // both.
        for (String api : new String[]{"CheckPlatformServiceHealth uuid=", "UndeployPlatformService uuid="}) {
            refused("PlatformServiceInstanceVO[uuid:" + none + "] of parameter[uuid] is not found", api + none);
            refused("platform service instance[uuid:" + busy + "] has active operation apiId[api-2]", api + busy);
        }
        refused("platform service instance[uuid:" + noVm + "] has no service VM", "CheckPlatformServiceHealth uuid=" + noVm);
        refused("platform service instance[uuid:" + undeployed + "] is in state[Undeployed], only [Deployed] can be checked", "CheckPlatformServiceHealth uuid=" + undeployed);
        refused("platform service VM[uuid:" + vm + "] is in state[Stopped], only Running VM can be checked", "CheckPlatformServiceHealth uuid=" + stopped);
        // A VM uuid without a row is reported with state null rather than as not found.
        refused("platform service VM[uuid:" + noRow + "] is in state[null], only Running VM can be checked", "CheckPlatformServiceHealth uuid=" + orphan);
        // Only undeploy is checked against a deploying instance here.
        refused("platform service instance[uuid:" + deploying + "] is deploying and cannot be undeployed now", "UndeployPlatformService uuid=" + deploying);
    }

    @Test
    void uploadAndDeletePackageRefusals() {
        // Only Qcow2 artifacts pass the upload check.
        refused("only artifactType[Qcow2] is supported", "UploadPlatformServicePackage name=zc serviceType=ZCenter url=file:///zc artifactType=Raw");
        String uploading = pkg("ZCenter", "Uploading", null, null), busy = pkg("ZLR", "Uploaded", "api-3", null), failed = pkg("ZLR", "UploadFailed", null, null);
        refused("platform service package[uuid:" + uploading + "] is in status[Uploading], cannot be deleted now", "DeletePlatformServicePackage uuid=" + uploading);
        refused("platform service package[uuid:" + busy + "] has active operation apiId[api-3]", "DeletePlatformServicePackage uuid=" + busy);
        // An undeployed instance whose VM row is still there keeps the package in use.
        String instance = instance(failed, "Undeployed", row("VmInstanceVO", "state", "Stopped"), null);
        refused("platform service package[uuid:" + failed + "] is still used by instance[uuid:" + instance + ",state:Undeployed], undeploy it before deleting package", "DeletePlatformServicePackage uuid=" + failed);
    }

    @Test
    void ordinaryVmCallsReachingAServiceVmIndirectlyAreRefused() {
        String vm = row("VmInstanceVO", "state", "Running");
        // An Undeployed instance still marks its VM as a service VM for these checks.
        instance("p", "Undeployed", vm, null);
        // A volume, a CD-ROM and a NIC, each tied to that VM by vmInstanceUuid.
        String volume = row("VolumeVO", "vmInstanceUuid", vm), cdRom = row("VmCdRomVO", "vmInstanceUuid", vm), nic = row("VmNicVO", "vmInstanceUuid", vm);
        // %s takes the class name of the API message.
        String refusal = "VM[uuid:" + vm + "] is managed by platform service and cannot be operated by normal VM API[%s]; use platform service APIs such as undeployPlatformService instead";
        refused(String.format(refusal, "APIAttachDataVolumeToVmMsg"), "AttachDataVolumeToVm vmInstanceUuid=" + vm + " volumeUuid=" + volume);
        // The detach and CD-ROM calls name no VM, so the VM is found through the volume or CD-ROM
        // row.
        refused(String.format(refusal, "APIDetachDataVolumeFromVmMsg"), "DetachDataVolumeFromVm volumeUuid=" + volume);
        refused(String.format(refusal, "APIAttachL3NetworkToVmNicMsg"), "AttachL3NetworkToVmNic vmNicUuid=" + nic + " l3NetworkUuid=" + L3);
        refused(String.format(refusal, "APIDeleteVmCdRomMsg"), "DeleteVmCdRom uuid=" + cdRom);
        refused(String.format(refusal, "APIUpdateVmCdRomMsg"), "UpdateVmCdRom uuid=" + cdRom);
    }

    private static String deploy(String pkg, String more) {
        // One CPU and a memorySize of 1 are enough, because every deploy in this file is refused
        // before a VM is made.
        return String.format("DeployPlatformService packageUuid=%s cpuNum=1 memorySize=1 l3NetworkUuids=%s%s", pkg, L3, more);
    }

    private void refused(String details, String line) {
        var answer = JsonParser.parseString(node.call(line)).getAsJsonObject();
        // The API line is the failure message, so a failing case names its call.
        assertEquals(details, answer.has("error") ? answer.getAsJsonObject("error").get("details").getAsString() : answer.toString(), line);
    }

    private String pkg(String type, String status, String apiId, String image) {
        // apiId and image may be null, giving a package that is free or has no image.
        return row("PlatformServicePackageVO", "serviceType, status, activeApiId, imageUuid", type, status, apiId, image);
    }

    private String image(String format) {
        // Ready images of size 0; only the format differs from call to call.
        return row("ImageVO", "status, format, size", "Ready", format, 0L);
    }

    private String instance(String pkg, String state, String vm, String apiId) {
        // Every instance made here has the same service type.
        return row("PlatformServiceInstanceVO", "serviceType, packageUuid, state, vmInstanceUuid, activeApiId", "ZCenter", pkg, state, vm, apiId);
    }

    // Inserts a row with a new uuid and the given columns, and returns the uuid; the node quotes every name.
    private static String row(String table, String columns, Object... values) {
        String uuid = Platform.getUuid();
        // Example: "status, format" becomes "uuid", "status", "format" in quotes; columns must be
        // separated by exactly a comma and a space.
        String names = "\"uuid\", \"" + columns.replace(", ", "\", \"") + "\"";
        return Platform.getComponentLoader().getComponent(DatabaseFacade.class).tx(em -> {
            // One placeholder for the uuid plus one per value, so two values give (?, ?, ?).
            var q = em.createNativeQuery(String.format("insert into \"%s\" (%s) values (?%s)", table, names, ", ?".repeat(values.length)));
            // Runs values.length + 1 times: position 1 gets the uuid, and position i + 1 gets
            // value i - 1.
            for (int i = 0; i <= values.length; i++) {
                q.setParameter(i + 1, i == 0 ? uuid : values[i - 1]);
            }
            q.executeUpdate();
            return uuid;
        });
    }
}
