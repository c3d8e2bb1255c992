/*
 * Runs a management node on a temporary data folder and takes a service instance through its whole
 * life: upload of a packed stub image as a package, deploy onto a VM, health checks, listing and
 * undeploy. Assertions read both the JSON answers of text API calls and the files the VM service
 * keeps for each VM under the data folder, which is how configs rendered inside the VM are
 * checked. The helpers build on each other: call parses, ok asserts success, and deployed builds
 * on deploy and ok. System properties that a test sets are cleared in stop, so they do not reach
 * the next test.
 */
package org.fenlario.platformservice.jobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import org.fenlario.core.Platform;
import org.fenlario.core.cloudbus.CloudBus;
import org.fenlario.core.db.Q;
import org.fenlario.core.progress.ActionProgressService;
import org.fenlario.header.vm.CreateVmInstanceMsg;
import org.fenlario.header.vm.VmInstanceConstant;
import org.fenlario.header.vm.VmInstanceVO;
import org.fenlario.header.vm.VmNicSpec;
import org.fenlario.management.ManagementNode;
import org.fenlario.simulator.ServiceVm;
import org.fenlario.utils.ssh.Ssh;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

// Deploy, health, list and undeploy of ZCenter and ZLR on service VMs, through the same node the program runs.
class DeployJobsTest {
    /**
     * The L3 network that every deploy attaches to.
     */
    private static final String L3 = "5eed0000000000000000000000000004";
    /**
     * The stub image folder, resolved against the module's working directory.
     */
    private static final File ZCENTER = new File("../stubs/images/zcenter");
    @TempDir
    Path dir;
    private ManagementNode node;

    @BeforeEach
    void start() {
        node = new ManagementNode();
        node.start(dir.resolve("data").toFile());
        // Sets ssh.ready.interval to 1 for every test, and setup fails if the node refuses the
        // change.
        ok(call("UpdateGlobalConfig category=platformService name=ssh.ready.interval value=1"));
    }

    @AfterEach
    void stop() {
        node.stop();
        // Two tests set these properties before a deploy; clearing them here puts the following
        // tests back on defaults.
        System.clearProperty("ntp.servers");
        System.clearProperty("managementServerVip");
    }

    @Test
    void deployZCenter() throws Exception {
        String pkg = upload("ZCenter", ZCENTER);
        // An empty extra string means a deploy without a static IP.
        JsonObject instance = deployed(pkg, "");
        assertEquals("Healthy", instance.get("healthStatus").getAsString());
        assertEquals("5.0.0", instance.get("version").getAsString());
        // The language given at deploy ends up in the config file inside the VM's folder.
        assertTrue(Files.readString(vmFolder(instance).resolve("cmp/conf/zcenter.conf")).contains("language=en_US"));

        // The instance is undeployed first, because a service type may have only one instance at a
        // time, as InterceptorRulesTest shows.
        ok(call("UndeployPlatformService uuid=%s", uuid(instance)));
        instance = deployed(pkg, " staticIp=127.0.10.200 netmask=255.255.255.0 gateway=127.0.10.1");
        assertEquals("Healthy", instance.get("healthStatus").getAsString());
        // With a static IP, netmask and gateway, the VM's first NIC reports the requested address.
        assertEquals("127.0.10.200", vm(instance).getAsJsonArray("vmNics").get(0).getAsJsonObject().get("ip").getAsString());
    }

    @Test
    void deployZlr() throws Exception {
        // Set before deploy, so the NTP server is written into chrony.conf in place of the default
        // pool lines.
        System.setProperty("ntp.servers", "127.0.0.53");
        String pkg = upload("ZLR", new File("../stubs/images/zlr"));
        JsonObject instance = deployed(pkg, "");
        assertEquals("Healthy", instance.get("healthStatus").getAsString());
        assertEquals("1.2.0", instance.get("version").getAsString());
        Path vm = vmFolder(instance);
        List<String> chrony = Files.readAllLines(vm.resolve("etc/chrony.conf"));
        assertTrue(chrony.stream().anyMatch(l -> l.startsWith("server 127.0.0.53")), chrony.toString());
        assertFalse(chrony.stream().anyMatch(l -> l.startsWith("pool ")), chrony.toString());
        JsonObject context = JsonParser.parseString(Files.readString(vm.resolve("var/lib/zlr/platform-context.json"))).getAsJsonObject();
        // The context pushed to the VM carries the node's address and the admin account used by
        // default.
        assertTrue(context.get("mn_address").getAsString().startsWith("http://127.0.0.1:8080/"));
        assertEquals("admin", context.get("mn_username").getAsString());

        // An IPv6 virtual IP of the node goes into the pushed address in brackets.
        ok(call("UndeployPlatformService uuid=%s", uuid(instance)));
        // Set only for the redeploy, and stop clears it again.
        System.setProperty("managementServerVip", "::1");
        vm = vmFolder(deployed(pkg, ""));
        context = JsonParser.parseString(Files.readString(vm.resolve("var/lib/zlr/platform-context.json"))).getAsJsonObject();
        assertEquals("http://[::1]:8080/zstack", context.get("mn_address").getAsString());
    }

    @Test
    void failedInstallEndsDeployFailedWithTheVmDestroyed() throws Exception {
        File files = dir.resolve("broken").toFile();
        // cp keeps the image's links into /usr, which the machine binds in only inside the VM.
        assertEquals(0, new ProcessBuilder("cp", "-a", ZCENTER.getPath(), files.getPath()).start().waitFor());
        // Replaces the installer with a script that prints a message and exits with 1, so the
        // install stage fails carrying that text.
        Files.writeString(files.toPath().resolve("root/ZCenter-installer-5.0.0.bin"), "#!/bin/sh\necho 'disk full'\nexit 1\n");
        String pkg = upload("ZCenter", files);
        JsonObject answer = deploy(pkg, "");
        // The deploy answer itself reports failure, while the instance row stays behind.
        assertFalse(answer.get("success").getAsBoolean());
        JsonObject instance = instances("").get(0).getAsJsonObject();
        assertEquals("DeployFailed", instance.get("state").getAsString());
        // The stage that failed stays on record under the deploy's API id, before the VM's cleanup.
        assertTrue(ActionProgressService.findProgressesByApiId(answer.get("apiId").getAsString()).stream()
                .anyMatch(p -> "Install".equals(p.getOpaque().get("stage")) && "Failed".equals(p.getOpaque().get("operationState"))));
        assertTrue(instance.get("lastError").getAsString().contains("disk full"), instance.toString());
        assertTrue(Q.New(VmInstanceVO.class).list().isEmpty());
        // Neither the VM row nor the VM's folder remains, so the failed VM is destroyed along with
        // its files.
        assertEquals(0, dir.resolve("data/vm").toFile().list().length);
        // The package stays Uploaded, so it can be deployed again.
        assertEquals("Uploaded", packages().get(0).getAsJsonObject().get("status").getAsString());
    }

    @Test
    void checkHealth() throws Exception {
        JsonObject instance = deployed(upload("ZLR", new File("../stubs/images/zlr")), "");
        // A first check on the running instance answers Healthy.
        JsonObject checked = ok(call("CheckPlatformServiceHealth uuid=%s", uuid(instance))).getAsJsonObject("inventory");
        assertEquals("Healthy", checked.get("healthStatus").getAsString());

        // One try is enough for a check that fails.
        ok(call("UpdateGlobalConfig category=platformService name=zlr.healthCheck.timeout value=1"));
        // Stops the UI service inside the VM over SSH, so the next check finds it down.
        Ssh ssh = new Ssh();
        ssh.setHostname(ip(instance));
        ssh.setUsername("centos");
        ssh.setPassword("<ssh-password>");
        ssh.setTimeout(10);
        ssh.setSocketTimeout(10);
        // The connect, socket and command timeouts bound each step, so an unresponsive VM fails
        // the test instead of hanging it.
        ssh.setExecTimeout(30);
        ssh.command("sudo systemctl stop zlr-ui");
        ssh.runAndClose();
        // The answer is not asserted; the outcome is read back from the instance list.
        call("CheckPlatformServiceHealth uuid=%s", uuid(instance));
        checked = instances("").get(0).getAsJsonObject();
        assertEquals("Unhealthy", checked.get("healthStatus").getAsString());
        // lastError names the service that is not active.
        assertTrue(checked.get("lastError").getAsString().contains("zlr-ui service is not active"), checked.toString());
    }

    @Test
    void listRefreshesVersionsFromTheVms() throws Exception {
        JsonObject instance = deployed(upload("ZCenter", ZCENTER), "");
        Path conf = vmFolder(instance).resolve("cmp/conf/zcenter.conf");
        // Edits the version in the VM's config file behind the node's back.
        Files.writeString(conf, Files.readString(conf).replace("version=5.0.0", "version=5.0.1"));
        // The list shows the edited version with no other call in between, so versions are read
        // from the VM; the serviceType word filters the list.
        assertEquals("5.0.1", instances(" serviceType=ZCenter").get(0).getAsJsonObject().get("version").getAsString());
        assertEquals(0, instances(" serviceType=ZLR").size());
        // The VM API returns the VM that the instance row points at.
        assertEquals(instance.get("vmInstanceUuid").getAsString(), vm(instance).get("uuid").getAsString());
    }

    @Test
    void undeploy() throws Exception {
        String pkg = upload("ZCenter", ZCENTER);
        JsonObject instance = deployed(pkg, "");
        ok(call("UndeployPlatformService uuid=%s", uuid(instance)));
        // Undeploy deletes the instance row, and then the VM row and the VM's folder.
        assertEquals(0, instances("").size());
        assertTrue(Q.New(VmInstanceVO.class).list().isEmpty());
        assertFalse(Files.exists(vmFolder(instance)));
        // Only after undeploy can the package be deleted.
        ok(call("DeletePlatformServicePackage uuid=%s", pkg));
        assertEquals(0, packages().size());
    }

    @Test
    void ordinaryVmCallsOnAServiceVmAreRefusedAndQueriesHideIt() throws Exception {
        String pkg = upload("ZCenter", ZCENTER);
        JsonObject instance = deployed(pkg, "");
        JsonObject nic = vm(instance).getAsJsonArray("vmNics").get(0).getAsJsonObject();
        // Deleting the service VM's NIC through the ordinary API is refused with an error that
        // names the platform service.
        JsonObject refused = call("DeleteVmNic uuid=%s", nic.get("uuid").getAsString());
        assertTrue(refused.get("error").toString().contains("managed by platform service"), refused.toString());

        // An ordinary VM from the same image is listed; the service VM is not.
        CreateVmInstanceMsg msg = new CreateVmInstanceMsg();
        msg.setName("ordinary");
        msg.setType("MevocoVm");
        msg.setImageUuid(packages().get(0).getAsJsonObject().get("imageUuid").getAsString());
        VmNicSpec spec = new VmNicSpec();
        spec.setL3NetworkUuid(L3);
        msg.setL3NetworkSpecs(List.of(spec));
        msg.setDefaultL3NetworkUuid(L3);
        msg.setServiceId(VmInstanceConstant.SERVICE_ID);
        // The message goes straight onto the CloudBus, bypassing the text API, to create a VM from
        // the package image that is not a service VM.
        assertTrue(Platform.getComponentLoader().getComponent(CloudBus.class).call(msg).isSuccess());
        // The query hides the service VM, so only the ordinary one is counted.
        JsonArray vms = ok(call("QueryVmInstance")).getAsJsonArray("inventories");
        assertEquals(1, vms.size());
        assertEquals("ordinary", vms.get(0).getAsJsonObject().get("name").getAsString());

        String vmUuid = instance.get("vmInstanceUuid").getAsString();
        // Stopping a service VM through the ordinary API is allowed here, and it takes effect.
        ok(call("StopVmInstance uuid=%s", vmUuid));
        assertEquals("Stopped", vm(instance).get("state").getAsString());
    }

    private JsonObject call(String fmt, Object... args) {
        // Sends one formatted text API line and parses the answer as a JSON object.
        return JsonParser.parseString(node.call(String.format(fmt, args))).getAsJsonObject();
    }

    private static JsonObject ok(JsonObject answer) {
        // The answer text is the assertion message, so a refusal shows its error.
        assertTrue(answer.get("success").getAsBoolean(), answer.toString());
        return answer;
    }

    private JsonArray packages() {
        return call("QueryPlatformServicePackage").getAsJsonArray("inventories");
    }

    private JsonArray instances(String condition) {
        // The condition is appended as is, so a non-empty one must begin with a space.
        return ok(call("GetPlatformServiceInstances%s", condition)).getAsJsonArray("inventories");
    }

    // Uploads the image's files, packed, as a package of the type and waits until it is Uploaded.
    private String upload(String type, File files) throws Exception {
        File image = dir.resolve(type + ".qcow2").toFile();
        ServiceVm.pack(files, image);
        // The package uuid is the target resource of the long job that the upload answer returns.
        String pkg = ok(call("UploadPlatformServicePackage name=%s serviceType=%s url=file://%s", type, type, image))
                .getAsJsonObject("longJobInventory").get("targetResourceUuid").getAsString();
        // Polls up to 300 times, 100 ms apart, about 30 s in all, until any package reports
        // Uploaded.
        for (int i = 0; i < 300; i++) {
            if (packages().toString().contains("\"status\":\"Uploaded\"")) {
                return pkg;
            }
            Thread.sleep(100);
        }
        throw new AssertionError(String.format("package of %s is not Uploaded: %s", type, packages()));
    }

    private JsonObject deploy(String pkg, String more) {
        // 8589934592 bytes is 8 × 1024³, that is 8 GiB; more is appended as is.
        return call("DeployPlatformService packageUuid=%s cpuNum=4 memorySize=8589934592 l3NetworkUuids=%s language=en_US%s", pkg, L3, more);
    }

    private JsonObject deployed(String pkg, String more) {
        JsonObject instance = ok(deploy(pkg, more)).getAsJsonObject("inventory");
        // Anything but Deployed fails, with the inventory shown.
        assertEquals("Deployed", instance.get("state").getAsString(), instance.toString());
        return instance;
    }

    private static String uuid(JsonObject o) {
        return o.get("uuid").getAsString();
    }

    private JsonObject vm(JsonObject instance) {
        JsonArray vms = ok(call("GetPlatformServiceVmInstances uuid=%s", uuid(instance))).getAsJsonArray("inventories");
        // An instance must have exactly one VM.
        assertEquals(1, vms.size());
        return vms.get(0).getAsJsonObject();
    }

    private String ip(JsonObject instance) {
        return vm(instance).getAsJsonArray("vmNics").get(0).getAsJsonObject().get("ip").getAsString();
    }

    // The VM service keeps each VM's files under the node's data folder.
    private Path vmFolder(JsonObject instance) {
        return dir.resolve("data/vm").resolve(instance.get("vmInstanceUuid").getAsString());
    }
}
