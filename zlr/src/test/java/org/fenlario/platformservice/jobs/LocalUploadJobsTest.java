/*
 * Uploads a package from a local file in two steps: the upload call hands out a url, then the test
 * PUTs the file to it and polls the package list until the status changes. A 3 MiB file of seeded
 * random bytes is written fresh for each test, so the imported copy can be compared byte for byte.
 * The other cases cover a file that never arrives, a node restart between the two steps, and
 * deleting a failed package whose file was already staged in the backup storage host's folder.
 */
package org.fenlario.platformservice.jobs;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Random;
import java.util.function.Supplier;
import java.util.stream.Stream;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import org.fenlario.core.db.Q;
import org.fenlario.core.db.SQL;
import org.fenlario.header.image.ImageBackupStorageRefVO;
import org.fenlario.header.image.ImageBackupStorageRefVO_;
import org.fenlario.header.tag.SystemTagVO;
import org.fenlario.header.tag.SystemTagVO_;
import org.fenlario.header.vo.ResourceVO_;
import org.fenlario.management.ManagementNode;
import org.fenlario.platformservice.PlatformServicePackageVO;
import org.fenlario.platformservice.PlatformServicePackageVO_;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

// Uploading a package from a local file (upload:// url), through the same node the program runs.
class LocalUploadJobsTest {
    @TempDir
    File dir;
    private ManagementNode node;
    private Path file;

    @BeforeEach
    void start() throws Exception {
        node = new ManagementNode();
        node.start(new File(dir, "data"));
        // 3 << 20 is 3,145,728 bytes, and seed 7 makes the content the same on every run.
        byte[] bytes = new byte[3 << 20];
        new Random(7).nextBytes(bytes);
        file = Files.write(dir.toPath().resolve("zc.qcow2"), bytes);
    }

    @AfterEach
    void stop() {
        node.stop();
    }

    @Test
    void localFileIsSentTrackedAndImported() throws Exception {
        JsonObject pkg = upload();
        // The package stays Uploading until its file arrives.
        assertEquals("Uploading", pkg.get("status").getAsString());
        // 201 Created is the answer to a PUT that delivers the file.
        assertEquals(201, send(pkg.get("uploadFileUrl").getAsString()));
        JsonObject done = waitStatus("Uploaded");
        ImageBackupStorageRefVO ref = Q.New(ImageBackupStorageRefVO.class)
                .eq(ImageBackupStorageRefVO_.imageUuid, done.get("imageUuid").getAsString()).find();
        // The installed image holds exactly the bytes that were sent.
        assertArrayEquals(Files.readAllBytes(file), Files.readAllBytes(Path.of(ref.getInstallPath())));
        // The staged copy is removed once it has been imported.
        waitFor(() -> staged().length == 0);
    }

    @Test
    void uploadThatNeverGetsItsFileFails() throws Exception {
        // An idle limit of one second makes the session expire soon after the upload call.
        assertTrue(node.call("UpdateGlobalConfig category=image name=upload.max.idle.in.seconds value=1").contains("\"success\":true"));
        upload();
        assertTrue(waitStatus("UploadFailed").get("lastError").getAsString().contains("upload session expired"));
    }

    @Test
    void trackingResumesAfterRestart() throws Exception {
        upload();
        node.stop();
        node = new ManagementNode();
        // The same data folder is reused, so the package row and its upload session carry over.
        node.start(new File(dir, "data"));
        // The url handed out before the restart still takes the file.
        assertEquals(201, send(query().get("uploadFileUrl").getAsString()));
        waitStatus("Uploaded");
    }

    @Test
    void deletingAFailedLocalPackageDeletesItsStagedFileAndTags() throws Exception {
        JsonObject pkg = upload();
        String uuid = pkg.get("uuid").getAsString();
        // A failure whose cleanup did not happen leaves the received file and the upload tags behind.
        SQL.New(PlatformServicePackageVO.class).eq(ResourceVO_.uuid, uuid)
                .set(PlatformServicePackageVO_.status, "UploadFailed").set(PlatformServicePackageVO_.activeApiId, null).update();
        // The file is still accepted and staged, even though the package now reads as failed.
        send(pkg.get("uploadFileUrl").getAsString());
        assertEquals(1, staged().length);
        assertTrue(node.call("DeletePlatformServicePackage uuid=" + uuid).contains("\"success\":true"));
        waitFor(() -> staged().length == 0 && !Q.New(SystemTagVO.class).eq(SystemTagVO_.resourceUuid, uuid).isExists());
    }

    private JsonObject upload() throws Exception {
        node.call("UploadPlatformServicePackage name=zc serviceType=ZCenter url=upload://zc.qcow2");
        return waitFor(() -> {
            JsonObject p = query();
            // uploadFileUrl is JSON null until the url is set, so isJsonPrimitive waits for a real
            // string.
            return p != null && p.get("uploadFileUrl").isJsonPrimitive() ? p : null;
        });
    }

    // Sends the file as `curl -T file <url>` does.
    private int send(String url) throws Exception {
        return HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(url))
                .PUT(HttpRequest.BodyPublishers.ofFile(file)).build(), HttpResponse.BodyHandlers.discarding()).statusCode();
    }

    private JsonObject waitStatus(String status) throws Exception {
        return waitFor(() -> {
            JsonObject p = query();
            return status.equals(p.get("status").getAsString()) ? p : null;
        });
    }

    // The one package, or null before its row is written.
    private JsonObject query() {
        JsonArray inventories = JsonParser.parseString(node.call("QueryPlatformServicePackage")).getAsJsonObject().getAsJsonArray("inventories");
        return inventories.isEmpty() ? null : inventories.get(0).getAsJsonObject();
    }

    // The files received on the backup storage host.
    private Path[] staged() {
        try (Stream<Path> s = Files.walk(dir.toPath().resolve("data/backupStorageHost/opt"))) {
            // Walking a folder that does not exist yet throws, and the catch then reports nothing
            // staged.
            return s.filter(Files::isRegularFile).toArray(Path[]::new);
        } catch (Exception e) {
            return new Path[0];
        }
    }

    private static <T> T waitFor(Supplier<T> done) throws InterruptedException {
        // Polls up to 300 times, 200 ms apart, about one minute in all; null and Boolean.FALSE
        // both mean not yet.
        for (int i = 0; i < 300; i++) {
            T r = done.get();
            if (r != null && !Boolean.FALSE.equals(r)) {
                return r;
            }
            Thread.sleep(200);
        }
        throw new AssertionError("timed out");
    }
}
