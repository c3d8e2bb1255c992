/*
 * Starts a management node on a temporary data folder, deploys a service instance from a packed
 * stub image, and checks that the backup schedule it gets runs and stays in step with the
 * platformService global settings. Each test drives the node through text API calls, then polls
 * the database with Q until scheduler rows or succeeded or failed long jobs appear, and the shared
 * waitFor loop bounds every such wait. The cron and backup folder set in start hold for every test
 * unless a test overrides them once the node is up.
 */
package org.fenlario.platformservice.jobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Comparator;
import java.util.HexFormat;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Supplier;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import org.fenlario.core.Platform;
import org.fenlario.core.cloudbus.EventFacade;
import org.fenlario.core.db.Q;
import org.fenlario.header.longjob.LongJobState;
import org.fenlario.header.longjob.LongJobVO;
import org.fenlario.header.longjob.LongJobVO_;
import org.fenlario.header.scheduler.SchedulerJobSchedulerTriggerRefVO;
import org.fenlario.header.scheduler.SchedulerJobVO;
import org.fenlario.header.scheduler.SchedulerTriggerVO;
import org.fenlario.management.ManagementNode;
import org.fenlario.simulator.ServiceVm;
import org.fenlario.utils.gson.JSONObjectUtil;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

// Scheduled ZCenter backup, through the same node the program runs.
class BackupJobsTest {
    /**
     * The L3 network uuid passed to every deploy.
     */
    private static final String L3 = "5eed0000000000000000000000000004";
    @TempDir
    File dir;
    /**
     * Replaced when a test restarts the node, so stop always stops the node that is currently
     * running.
     */
    private ManagementNode node;

    @BeforeEach
    void start() throws Exception {
        node = new ManagementNode();
        // The node's state goes in a subfolder, so the image, backup and other folders the tests
        // make sit beside it rather than inside it.
        node.start(new File(dir, "data"));
        // A six-field cron with a seconds field that fires every five seconds, so the first backup
        // comes soon after deploy.
        config("zcenter.backup.scheduler.cron", "*/5 * * * * ?");
        // Archives go under the temp dir, so tests can inspect them and they are removed with it.
        config("zcenter.backup.local.dir", new File(dir, "backups").getPath());
    }

    @AfterEach
    void stop() {
        node.stop();
    }

    @Test
    void deployedZCenterIsBackedUpOnSchedule() throws Exception {
        String instance = deploy();
        // Deploy on its own creates exactly one trigger and one job.
        assertEquals(1, count(SchedulerTriggerVO.class));
        assertEquals(1, count(SchedulerJobVO.class));

        // With n = 0 this waits for the first succeeded backup and returns its recorded result,
        // which names the archive, its size and its digest.
        JsonObject first = waitBackup(instance, 0);
        File archive = new File(first.get("localArchivePath").getAsString());
        // Only the pattern is checked, because the 14 digits are a timestamp that changes from run
        // to run.
        assertTrue(archive.getName().matches("zcenter-backup-.*-\\d{14}-.+\\.tar\\.gz"), archive.getName());
        assertEquals(archive.length(), first.get("size").getAsLong());
        // The recorded digest must equal a fresh SHA-256 of the file on disk, in HexFormat's
        // lower-case hex.
        assertEquals(HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(Files.readAllBytes(archive.toPath()))),
                first.get("sha256").getAsString());
        // The older archive is pruned once a newer one is in place.
        waitBackup(instance, 1);
        assertFalse(archive.exists());
        // Exactly one archive remains after the second backup, so the folder keeps only the
        // newest.
        assertEquals(1, archive.getParentFile().list((d, n) -> n.endsWith(".tar.gz")).length);
    }

    @Test
    void settingsReconcileTheSchedule() throws Exception {
        // A once-a-day cron is set before deploy, so no backup runs while the schedule is toggled
        // and moved below.
        config("zcenter.backup.scheduler.cron", "0 0 1 * * ?");
        String instance = deploy();
        // Disabling must delete both the job and the trigger rows; waitFor keeps polling while
        // their summed count is above zero.
        config("zcenter.backup.scheduler.enabled", "false");
        waitFor(() -> count(SchedulerJobVO.class) + count(SchedulerTriggerVO.class) == 0);
        // Re-enabling is checked through the ref row that links job to trigger, which exists only
        // once both are back.
        config("zcenter.backup.scheduler.enabled", "true");
        waitFor(() -> count(SchedulerJobSchedulerTriggerRefVO.class) == 1);
        File other = new File(dir, "other");
        config("zcenter.backup.local.dir", other.getPath());
        // The new folder reaches the stored job data without a redeploy; the cast and find rely on
        // there being a single job row.
        waitFor(() -> ((SchedulerJobVO) Q.New(SchedulerJobVO.class).find()).getJobData().contains(other.getPath()));
        // The nightly trigger is rescheduled to fire at once, and the backup lands in the new folder.
        config("zcenter.backup.scheduler.cron", "*/2 * * * * ?");
        // n = 0 again, because no backup could run under the daily cron.
        assertTrue(waitBackup(instance, 0).get("localArchivePath").getAsString().startsWith(other.getPath()));
    }

    @Test
    void undeployRemovesAndRestartRestoresTheSchedule() throws Exception {
        String instance = deploy();
        node.stop();
        node = new ManagementNode();
        // A fresh node on the same data folder must load the schedule back from the database.
        node.start(new File(dir, "data"));
        // The schedule survives the restart and fires again.
        waitBackup(instance, 0);
        // The answer is checked as raw text, and afterwards the job, trigger and ref rows must all
        // be gone.
        assertTrue(node.call("UndeployPlatformService uuid=" + instance).contains("\"success\":true"));
        waitFor(() -> count(SchedulerJobVO.class) + count(SchedulerTriggerVO.class) == 0
                && count(SchedulerJobSchedulerTriggerRefVO.class) == 0);
    }

    @Test
    void backupOfAGoneVmFailsWithTheDriversError() throws Exception {
        // A CopyOnWriteArrayList lets the event callback add entries while the polling stream
        // reads them, without a ConcurrentModificationException.
        List<String> events = new CopyOnWriteArrayList<>();
        // The subscription is made before deploy, so no backup event can be missed.
        Platform.getComponentLoader().getComponent(EventFacade.class)
                .on("/scheduler/platform-service/zcenter/backup", d -> events.add(JSONObjectUtil.toJsonString(d)));
        String instance = deploy();
        // The VM uuid of the only instance is read from the list API.
        String vm = json(node.call("GetPlatformServiceInstances")).getAsJsonArray("inventories").get(0)
                .getAsJsonObject().get("vmInstanceUuid").getAsString();
        // Stopping the VM makes the next scheduled backup fail against it.
        assertTrue(node.call("StopVmInstance uuid=" + vm).contains("\"success\":true"));
        waitFor(() -> Q.New(LongJobVO.class).eq(LongJobVO_.targetResourceUuid, instance)
                .eq(LongJobVO_.state, LongJobState.Failed).isExists());
        LongJobVO job = Q.New(LongJobVO.class).eq(LongJobVO_.targetResourceUuid, instance)
                .eq(LongJobVO_.state, LongJobState.Failed).find();
        // Whether the stop cut a backup short or came before it, the driver names the VM it failed on.
        assertTrue(job.getJobResult().contains("platform service[ZCenter] on VM["), job.getJobResult());
        waitFor(() -> events.stream().anyMatch(e -> e.contains("ZCenter backup failed")));
    }

    private String deploy() throws Exception {
        File image = new File(dir, "zc.qcow2");
        ServiceVm.pack(new File("../stubs/images/zcenter"), image);
        node.call("UploadPlatformServicePackage name=zc serviceType=ZCenter url=file://" + image.getAbsolutePath());
        // The lambda returns null until the query answer holds a uuid, so waitFor keeps polling,
        // and then the first inventory's uuid is taken.
        String pkg = waitFor(() -> {
            String p = node.call("QueryPlatformServicePackage status=Uploaded");
            return p.contains("\"uuid\"") ? json(p).getAsJsonArray("inventories").get(0).getAsJsonObject().get("uuid").getAsString() : null;
        });
        JsonObject evt = json(node.call("DeployPlatformService packageUuid=" + pkg + " l3NetworkUuids=" + L3
                + " cpuNum=1 memorySize=1 language=en_US"));
        JsonObject inv = evt.getAsJsonObject("inventory");
        // Deploy answers with the inventory; if the state differs, the whole answer becomes the
        // failure message.
        assertEquals("Deployed", inv.get("state").getAsString(), evt.toString());
        String instance = inv.get("uuid").getAsString();
        // Returning only once the ref row exists lets tests count scheduler rows right away.
        waitFor(() -> Q.New(SchedulerJobSchedulerTriggerRefVO.class).isExists());
        return instance;
    }

    // Once the instance has more than n finished backups: the newest one's recorded result.
    private JsonObject waitBackup(String instance, int n) throws Exception {
        return waitFor(() -> {
            List<LongJobVO> jobs = Q.New(LongJobVO.class).eq(LongJobVO_.targetResourceUuid, instance)
                    .eq(LongJobVO_.state, LongJobState.Succeeded).list();
            // Example: with n = 1 and two succeeded jobs, 2 > 1, so the job with the later
            // createDate is parsed; with only one job the lambda returns null and polling goes on.
            return jobs.size() > n ? json(jobs.stream().max(Comparator.comparing(LongJobVO::getCreateDate)).get().getJobResult()) : null;
        });
    }

    private static int count(Class<?> vo) {
        // Counts by loading every row of the entity.
        return Q.New(vo).list().size();
    }

    private String config(String name, String value) {
        // The value is wrapped in quotes so a cron with spaces stays one argument; the raw answer
        // is returned and is not checked.
        return node.call(String.format("UpdateGlobalConfig category=platformService name=%s value=\"%s\"", name, value));
    }

    private static JsonObject json(String s) {
        return JsonParser.parseString(s).getAsJsonObject();
    }

    private static <T> T waitFor(Supplier<T> done) throws InterruptedException {
        // Polls up to 600 times, 200 ms apart, about two minutes in all; a result counts as done
        // when it is non-null and not Boolean.FALSE, so both lookups and boolean conditions fit.
        for (int i = 0; i < 600; i++) {
            T r = done.get();
            if (r != null && !Boolean.FALSE.equals(r)) {
                return r;
            }
            Thread.sleep(200);
        }
        throw new AssertionError("timed out");
    }
}
