/*
 * Tests the platform-service package lifecycle end to end. Each test starts a real management node
 * on a fresh temporary data directory, sends it text API commands and parses the JSON replies. It
 * then checks those replies against database rows read through Q. Helpers write local image files,
 * persist package and instance rows directly, and poll long jobs until they reach a final state,
 * so assertions run only after the asynchronous upload ends. The restart test stops the node and
 * starts a new one on the same data directory, so the rows it persisted survive into the second
 * start.
 */
package org.fenlario.platformservice.jobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import org.fenlario.core.Platform;
import org.fenlario.core.db.DatabaseFacade;
import org.fenlario.core.db.Q;
import org.fenlario.header.image.ImageBackupStorageRefVO;
import org.fenlario.header.image.ImageBackupStorageRefVO_;
import org.fenlario.header.image.ImageVO;
import org.fenlario.header.longjob.LongJobState;
import org.fenlario.header.longjob.LongJobVO;
import org.fenlario.header.longjob.LongJobVO_;
import org.fenlario.header.vo.ResourceVO_;
import org.fenlario.management.ManagementNode;
import org.fenlario.platformservice.PlatformServiceGlobalConfig;
import org.fenlario.platformservice.PlatformServiceInstanceVO;
import org.fenlario.platformservice.PlatformServicePackageVO;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

// Upload, query, delete and list jobs, settings and restart, through the same node the program runs.
class PackageJobsTest {
    /**
     * Expected lastError text on each package that the restart test leaves in the middle of an
     * operation.
     */
    private static final String INTERRUPTED = "operation interrupted by management node restart";
    /**
     * JUnit gives each test its own empty directory. The node's data and the image files both live
     * under it, so no state carries over between tests.
     */
    @TempDir
    Path dir;
    /**
     * The restart test replaces this node, so stop() stops whichever node is current.
     */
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
    void uploadFromFileUrl() throws Exception {
        // This URL points at a file that was never written. The upload call itself still succeeds,
        // because upload() wraps it in ok(); the failure shows only in the package status after
        // the job ends.
        JsonObject missing = upload("ZCenter", "file://" + dir.resolve("none.qcow2"));
        assertEquals("UploadFailed", missing.get("status").getAsString());
        assertTrue(missing.get("lastError").getAsString().contains("cannot find image file"), missing.toString());

        for (String type : new String[]{"ZCenter", "ZLR"}) {
            JsonObject pkg = upload(type, image(type));
            assertEquals("Uploaded", pkg.get("status").getAsString(), pkg.toString());
            String path = Q.New(ImageBackupStorageRefVO.class).select(ImageBackupStorageRefVO_.installPath)
                    .eq(ImageBackupStorageRefVO_.imageUuid, pkg.get("imageUuid").getAsString()).findValue();
            // Each image file holds its type name as content (see image()), so reading the
            // installed copy back proves the right bytes were stored for this package.
            assertEquals(type, Files.readString(Path.of(path)));
            assertTrue(Q.New(LongJobVO.class).eq(LongJobVO_.targetResourceUuid, uuid(pkg))
                    .eq(LongJobVO_.state, LongJobState.Succeeded).isExists());
        }
        // The failed package gave way to the uploaded one; a second live package of a type is refused.
        assertEquals(2, packages("").size());
        // This call is not wrapped in ok(), because the reply is expected to carry an error
        // instead of success.
        JsonObject refused = call("UploadPlatformServicePackage name=again serviceType=ZLR url=%s", image("ZLR"));
        assertTrue(refused.get("error").toString().contains("already exists"), refused.toString());
    }

    @Test
    void queryAllAndWithACondition() throws Exception {
        upload("ZCenter", image("ZCenter"));
        String zlr = uuid(upload("ZLR", image("ZLR")));
        assertEquals(2, packages("").size());
        JsonArray found = packages(" serviceType=ZLR");
        assertEquals(1, found.size());
        assertEquals(zlr, uuid(found.get(0).getAsJsonObject()));
        assertEquals(0, packages(" status=UploadFailed").size());
    }

    @Test
    void deletePackage() throws Exception {
        JsonObject pkg = upload("ZCenter", image("ZCenter"));
        String image = pkg.get("imageUuid").getAsString();
        Path file = Path.of(Q.New(ImageBackupStorageRefVO.class).select(ImageBackupStorageRefVO_.installPath)
                .eq(ImageBackupStorageRefVO_.imageUuid, image).<String>findValue());
        // A Deployed instance linked to the package must block its deletion.
        PlatformServiceInstanceVO instance = instance("ZCenter", uuid(pkg), "Deployed");
        JsonObject refused = call("DeletePlatformServicePackage uuid=%s", uuid(pkg));
        assertTrue(refused.get("error").toString().contains("still used by instance"), refused.toString());

        dbf().remove(instance);
        ok(call("DeletePlatformServicePackage uuid=%s", uuid(pkg)));
        assertEquals(0, packages("").size());
        // This is the only uploaded package, so deleting it must remove every image row and
        // backup-storage reference row, as well as the file on disk.
        assertFalse(Q.New(ImageVO.class).isExists());
        assertFalse(Q.New(ImageBackupStorageRefVO.class).isExists());
        assertFalse(Files.exists(file));
        // A random uuid matches no package, yet the reply is still success, so deleting an absent
        // package is not an error.
        ok(call("DeletePlatformServicePackage uuid=%s", Platform.getUuid()));
    }

    @Test
    void listInstancesAndTheirServiceVm() {
        // The package uuids are random and match no package; listing instances does not need them
        // to.
        PlatformServiceInstanceVO zc = instance("ZCenter", Platform.getUuid(), "DeployFailed");
        instance("ZLR", Platform.getUuid(), "Undeployed");
        assertEquals(2, ok(call("GetPlatformServiceInstances")).getAsJsonArray("inventories").size());
        JsonArray zlr = ok(call("GetPlatformServiceInstances serviceType=ZLR")).getAsJsonArray("inventories");
        assertEquals(1, zlr.size());
        assertEquals("ZLR", zlr.get(0).getAsJsonObject().get("serviceType").getAsString());
        JsonObject vms = ok(call("GetPlatformServiceVmInstances uuid=%s", zc.getUuid()));
        // A DeployFailed instance has no service VM, so the reply may omit inventories or return
        // an empty array.
        assertTrue(vms.get("inventories") == null || vms.getAsJsonArray("inventories").isEmpty(), vms.toString());
    }

    @Test
    void backupCronSetting() {
        String set = "UpdateGlobalConfig category=platformService name=zcenter.backup.scheduler.cron value=";
        // A six-field expression with seconds first and ? for the day field is accepted. The next
        // call adds a seventh, year field, which is rejected.
        ok(call(set + "\"0 30 2 * * ?\""));
        assertEquals("0 30 2 * * ?", PlatformServiceGlobalConfig.ZCENTER_BACKUP_SCHEDULER_CRON.value());
        JsonObject seven = call(set + "\"0 0 0 * * ? 2030\"");
        assertTrue(seven.get("error").toString().contains("must follow format like"), seven.toString());
        // With nothing after value=, an empty value is sent.
        JsonObject empty = call(set);
        assertTrue(empty.get("error").toString().contains("must not be empty"), empty.toString());
        // Neither rejected update changed the stored setting.
        assertEquals("0 30 2 * * ?", PlatformServiceGlobalConfig.ZCENTER_BACKUP_SCHEDULER_CRON.value());
    }

    @Test
    void restartSettlesInterruptedOperations() {
        // Rows as a stopped process leaves them: an operation under way, and no long job or upload behind it.
        String deploying = cutPackage("ZCenter", "Deploying");
        String deleting = cutPackage("ZLR", "Deleting");
        String uploading = cutPackage("ZLR", "Uploading");
        // The new node starts on the same data directory and so sees these persisted rows as
        // leftovers of a stopped process.
        node.stop();
        node = new ManagementNode();
        node.start(dir.resolve("data").toFile());
        // Each pair holds a package uuid and the status a restart must leave it in. Deploying and
        // Deleting fall back to Uploaded, while Uploading becomes UploadFailed.
        for (String[] expected : new String[][]{{deploying, "Uploaded"}, {deleting, "Uploaded"}, {uploading, "UploadFailed"}}) {
            JsonObject pkg = packages(" uuid=" + expected[0]).get(0).getAsJsonObject();
            assertEquals(expected[1], pkg.get("status").getAsString(), pkg.toString());
            assertEquals(INTERRUPTED, pkg.get("lastError").getAsString());
        }
    }

    /**
     * Looks the facade up through the running node's component loader, so it works only between
     * start and stop.
     */
    private static DatabaseFacade dbf() {
        return Platform.getComponentLoader().getComponent(DatabaseFacade.class);
    }

    /**
     * Persists a package row directly, bypassing the API. It sets an active API id as if a call
     * were under way, uses the status as the name, and returns the new uuid.
     */
    private String cutPackage(String type, String status) {
        PlatformServicePackageVO vo = new PlatformServicePackageVO();
        vo.setUuid(Platform.getUuid());
        vo.setName(status);
        vo.setServiceType(type);
        vo.setArtifactType("Qcow2");
        vo.setStatus(status);
        vo.setActiveApiId(Platform.getUuid());
        dbf().persist(vo);
        return vo.getUuid();
    }

    /**
     * Persists an instance row directly and returns the entity, so a test can remove it later.
     */
    private PlatformServiceInstanceVO instance(String type, String pkg, String state) {
        PlatformServiceInstanceVO vo = new PlatformServiceInstanceVO();
        vo.setUuid(Platform.getUuid());
        vo.setName(type);
        vo.setServiceType(type);
        vo.setPackageUuid(pkg);
        vo.setState(state);
        dbf().persist(vo);
        return vo;
    }

    private String image(String type) throws Exception {
        return "file://" + Files.writeString(dir.resolve(type + ".qcow2"), type);
    }

    private JsonObject call(String fmt, Object... args) {
        // The arguments are substituted with String.format, so any literal % in a command would
        // need to be written as %%. node.call takes the whole command line and returns JSON text.
        return JsonParser.parseString(node.call(String.format(fmt, args))).getAsJsonObject();
    }

    private static JsonObject ok(JsonObject answer) {
        // On failure, the assertion message shows the whole reply.
        assertTrue(answer.get("success").getAsBoolean(), answer.toString());
        return answer;
    }

    private static String uuid(JsonObject o) {
        return o.get("uuid").getAsString();
    }

    private JsonArray packages(String condition) {
        // The condition is appended as is, so a non-empty one must begin with a space, for example
        // " serviceType=ZLR".
        return ok(call("QueryPlatformServicePackage%s", condition)).getAsJsonArray("inventories");
    }

    // Uploads a package of the type and waits until its long job has ended.
    private JsonObject upload(String type, String url) throws Exception {
        JsonObject evt = ok(call("UploadPlatformServicePackage name=%s serviceType=%s url=%s", type, type, url));
        String job = evt.getAsJsonObject("longJobInventory").get("uuid").getAsString();
        // Polls at most 100 times at 100 ms each, about ten seconds. If the job never reaches a
        // final state, the loop simply ends and the package is read in whatever status it has.
        for (int i = 0; i < 100 && !Q.New(LongJobVO.class).eq(ResourceVO_.uuid, job).in(LongJobVO_.state, LongJobState.finalStates).isExists(); i++) {
            Thread.sleep(100);
        }
        // Reads the package back by the job's target resource uuid, so the result reflects the
        // status after the job rather than the upload event.
        return packages(" uuid=" + evt.getAsJsonObject("longJobInventory").get("targetResourceUuid").getAsString())
                .get(0).getAsJsonObject();
    }
}
