/*
 * Tracks a platform service package file being uploaded to a backup storage host, then registers
 * it as an image. runTrackTask polls the host for download progress every few seconds and writes
 * the progress onto the package row. When the upload finishes it sends an AddImageMsg; when it
 * fails, expires or stays idle too long it marks the package UploadFailed. A failure or the
 * import's result deletes the staged file from the host and fires a track-result event; a package
 * that has left Uploading is left as it is. The upload location is also kept
 * in system tags on the package, so the same cleanup can be rebuilt later from the package uuid
 * alone.
 */
package org.fenlario.platformservice;

import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowire;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Configurable;
import org.fenlario.core.Platform;
import org.fenlario.core.cloudbus.CloudBus;
import org.fenlario.core.cloudbus.CloudBusCallBack;
import org.fenlario.core.cloudbus.EventFacade;
import org.fenlario.core.db.DatabaseFacade;
import org.fenlario.core.db.Q;
import org.fenlario.core.thread.CancelablePeriodicTask;
import org.fenlario.core.thread.ThreadFacade;
import org.fenlario.core.timeout.TimeHelper;
import org.fenlario.header.errorcode.ErrorCode;
import org.fenlario.header.identity.SessionInventory;
import org.fenlario.header.image.AddImageMsg;
import org.fenlario.header.image.AddImageReply;
import org.fenlario.header.image.ImageArchitecture;
import org.fenlario.header.image.ImageConstant;
import org.fenlario.header.image.ImagePlatform;
import org.fenlario.header.message.MessageReply;
import org.fenlario.header.storage.backup.BackupStorageConstant;
import org.fenlario.header.storage.backup.DeleteFilesOnBackupStorageHostMsg;
import org.fenlario.header.storage.backup.GetFileDownloadProgressFromBackupStorageHostMsg;
import org.fenlario.header.storage.backup.GetFileDownloadProgressFromBackupStorageHostReply;
import org.fenlario.header.vo.ResourceVO_;
import org.fenlario.image.ImageGlobalConfig;
import org.fenlario.platformservice.api.PlatformServicePackageInventory;
import org.fenlario.tag.PatternedSystemTag;
import org.fenlario.tag.SystemTagCreator;
import org.fenlario.utils.CollectionDSL;
import org.fenlario.utils.Utils;
import org.fenlario.utils.logging.CLogger;

/**
 * preConstruction with by-type autowiring lets the fields below be injected even when the tracker
 * is created with new, before its constructor body runs.
 */
@Configurable(
        preConstruction = true,
        autowire = Autowire.BY_TYPE
)
public class UploadPlatformServicePackageToBackupStorageTracker {
    static final CLogger logger = Utils.getLogger(UploadPlatformServicePackageToBackupStorageTracker.class);

    @Autowired
    CloudBus bus;
    @Autowired
    DatabaseFacade dbf;
    @Autowired
    private ThreadFacade thdf;
    @Autowired
    private EventFacade evtf;
    @Autowired
    private TimeHelper timeHelper;

    /**
     * Starts one polling task per upload. Each run ends in one of four branches: host error, idle
     * session with nothing received, active or finished upload, or suspended-and-idle upload.
     * Returning true ends the periodic task; returning false keeps it polling.
     */
    public void runTrackTask(final UploadPlatformServicePackageToBackupStorageData data) {
        // Both limits are read once when tracking starts, so changing the global config later does
        // not affect uploads already being tracked.
        final int maxNumOfFailure = ImageGlobalConfig.UPLOAD_FAILURE_TOLERANCE_COUNT.value(Integer.class);
        final long maxIdleSecond = ImageGlobalConfig.UPLOAD_MAX_IDLE_IN_SECONDS.value(Long.class);

        thdf.submitCancelablePeriodicTask(new CancelablePeriodicTask() {
            // numError counts failed progress queries and is reset only when a successful reply
            // takes the progress branch.
            private long numError = 0;
            // createdTime is taken when the task is built and is the idle baseline until the host
            // reports a later lastOpTime.
            private long createdTime = currentTimeMillis();

            @Override
            public boolean run() {
                GetFileDownloadProgressFromBackupStorageHostReply reply = getDownloadProgress(data);
                if (!reply.isSuccess()) {
                    numError++;
                    // With a tolerance of 3, failed replies 1 to 3 keep polling and the 4th ends
                    // tracking, unless a good reply has reset the count in between.
                    if (numError <= maxNumOfFailure) {
                        return false;
                    }

                    PlatformServicePackageVO current = dbf.findByUuid(data.getPlatformServicePackageUuid(), PlatformServicePackageVO.class);
                    if (current != null) {
                        markUploadFailed(current, reply.getError(), data);
                    } else {
                        // The row is gone, so the event carries no inventory, only the not-found
                        // error.
                        fireEvent(data.getPlatformServicePackageUuid(), null,
                                Platform.operr("platform service package[uuid:%s] not found", data.getPlatformServicePackageUuid()));
                    }
                    return true;
                } else if (reply.getDownloadSize() == 0 && overMaxIdleTime(createdTime, createdTime, maxIdleSecond)) {
                    PlatformServicePackageVO current = dbf.findByUuid(data.getPlatformServicePackageUuid(), PlatformServicePackageVO.class);
                    if (current != null) {
                        markUploadFailed(current,
                                Platform.operr("upload session expired"), data);
                    }
                    return true;
                } else if (reply.isCompleted() || !overMaxIdleTime(reply.getLastOpTime(), createdTime, maxIdleSecond) || !reply.isSupportSuspend()) {
                    numError = 0;
                    PlatformServicePackageVO current = dbf.findByUuid(data.getPlatformServicePackageUuid(), PlatformServicePackageVO.class);
                    // The package is updated only while it is still Uploading. Any other status,
                    // or a deleted row, ends tracking with no event fired.
                    if (current != null && Objects.equals(current.getStatus(), PlatformServicePackageStatus.Uploading.toString())) {
                        if (!reply.isCompleted()) {
                            // Step 1 of 2 reports the host's own percentage while bytes are still
                            // arriving.
                            PlatformServicePackageProgressHelper.reportPackageProgress(current,
                                    PlatformServiceOperationState.Running, "UploadFile", 1, 2,
                                    reply.getProgress(), "uploading local qcow2", null);
                            dbf.updateAndRefresh(current);
                            return false;
                        }

                        // Step 2 of 2 is reported at 90 before the import is sent. AddImage's
                        // callback then moves it to 100.
                        PlatformServicePackageProgressHelper.reportPackageProgress(current,
                                PlatformServiceOperationState.Running, "ImportImage", 2, 2,
                                90, "import qcow2 as root volume template", null);
                        current = dbf.updateAndRefresh(current);
                        importUploadedPackageImage(current, data);
                        return true;
                    }
                    return true;
                } else {
                    // upload is suspended and has been idle for too long
                    PlatformServicePackageVO current = dbf.findByUuid(data.getPlatformServicePackageUuid(), PlatformServicePackageVO.class);
                    if (current != null) {
                        markUploadFailed(current,
                                Platform.operr("uploading has been inactive more than %d sec", maxIdleSecond), data);
                    }
                    return true;
                }
            }

            @Override
            public TimeUnit getTimeUnit() {
                return TimeUnit.SECONDS;
            }

            @Override
            public long getInterval() {
                // Combined with getTimeUnit, the host is polled every 3 seconds.
                return 3;
            }

            @Override
            public String getName() {
                return String.format("tracking upload platform service package [uuid: %s]", data.getPlatformServicePackageUuid());
            }
        });
    }

    /**
     * The idle clock starts at the later of the two times. Example: lastOp 10,000 ms, created
     * 4,000 ms, limit 60 s, now 71,000 ms gives 71,000 − 10,000 = 61,000 > 60,000, so the upload
     * counts as idle.
     */
    private boolean overMaxIdleTime(long lastOpTimeInMillis, long createdTime, long maxIdleSecond) {
        long latestTime = Long.max(lastOpTimeInMillis, createdTime);
        if (currentTimeMillis() - latestTime > TimeUnit.SECONDS.toMillis(maxIdleSecond)) {
            return true;
        }
        return false;
    }

    private long currentTimeMillis() {
        // Uses timeHelper's clock when it is present and nonzero, and otherwise falls back to the
        // system clock.
        long current = timeHelper == null ? 0 : timeHelper.getCurrentTimeMillis();
        return current == 0 ? System.currentTimeMillis() : current;
    }

    /**
     * Asks the backup storage service for the host's download state, using the package uuid as the
     * task uuid. A failed bus reply is wrapped into an empty progress reply that holds only the
     * error, so the caller can test isSuccess on a single type.
     */
    private GetFileDownloadProgressFromBackupStorageHostReply getDownloadProgress(UploadPlatformServicePackageToBackupStorageData data) {
        GetFileDownloadProgressFromBackupStorageHostMsg dmsg = new GetFileDownloadProgressFromBackupStorageHostMsg();
        dmsg.setTaskUuid(data.getPlatformServicePackageUuid());
        dmsg.setBackupStorageUuid(data.getBackupStorageUuid());
        dmsg.setBackupStorageHostUuid(data.getBackupStorageHostUuid());
        // The message is routed by backup storage uuid, so it reaches the service that owns that
        // storage.
        bus.makeTargetServiceIdByResourceUuid(dmsg, BackupStorageConstant.SERVICE_ID, data.getBackupStorageUuid());
        MessageReply reply = bus.call(dmsg);
        if (reply.isSuccess()) {
            return reply.castReply();
        } else {
            GetFileDownloadProgressFromBackupStorageHostReply r = new GetFileDownloadProgressFromBackupStorageHostReply();
            r.setError(reply.getError());
            return r;
        }
    }

    /**
     * Registers the uploaded file as a qcow2 Linux x86_64 root volume template on the same backup
     * storage. The result is handled asynchronously, so the periodic task has already ended when
     * the callback runs.
     */
    private void importUploadedPackageImage(PlatformServicePackageVO vo, UploadPlatformServicePackageToBackupStorageData data) {
        AddImageMsg amsg = new AddImageMsg();
        // The session carries only the account uuid, so the image is created on behalf of the
        // uploading account.
        amsg.setSession(buildInternalSession(data.getAccountUuid()));
        amsg.setResourceUuid(Platform.getUuid());
        amsg.setName(vo.getName());
        amsg.setDescription(vo.getDescription());
        // The image URL points at the file already on the host, so the import reads the staged
        // copy rather than downloading again.
        amsg.setUrl(String.format("file://%s", data.getInstallPath()));
        amsg.setFormat(ImageConstant.QCOW2_FORMAT_STRING);
        amsg.setMediaType(ImageConstant.ImageMediaType.RootVolumeTemplate.toString());
        amsg.setType(ImageConstant.ZSTACK_IMAGE_TYPE);
        amsg.setPlatform(ImagePlatform.Linux.toString());
        amsg.setArchitecture(ImageArchitecture.x86_64.toString());
        amsg.setVirtio(true);
        amsg.setSystem(true);
        amsg.setBackupStorageUuids(Collections.singletonList(data.getBackupStorageUuid()));
        bus.makeLocalServiceId(amsg, ImageConstant.SERVICE_ID);

        bus.send(amsg, new CloudBusCallBack(null) {
            @Override
            public void run(MessageReply reply) {
                // The row is reloaded because it may have changed or been deleted while the import
                // was running.
                PlatformServicePackageVO current = dbf.reload(vo);
                if (current == null) {
                    // Passing true also clears the upload tags once the host confirms the delete.
                    deleteUploadedPackageFile(data, true);
                    fireEvent(data.getPlatformServicePackageUuid(), null,
                            Platform.operr("platform service package[uuid:%s] not found", data.getPlatformServicePackageUuid()));
                    return;
                }

                // On failure the package ends in UploadFailed and the staged file is removed.
                // activeApiId is cleared so the package is no longer tied to the API call.
                if (!reply.isSuccess()) {
                    current.setStatus(PlatformServicePackageStatus.UploadFailed.toString());
                    PlatformServicePackageProgressHelper.reportPackageProgress(current,
                            PlatformServiceOperationState.Failed, "ImportImage", 2, 2, 100,
                            "import qcow2 failed", reply.getError().getDetails());
                    current.setActiveApiId(null);
                    current = dbf.updateAndRefresh(current);
                    deleteUploadedPackageFile(data, true);
                    fireEvent(current.getUuid(), PlatformServicePackageInventory.valueOf(current), reply.getError());
                    return;
                }

                AddImageReply ar = reply.castReply();
                // The image uuid and backup storage uuid recorded here are what mark the package
                // as usable.
                current.setImageUuid(ar.getInventory().getUuid());
                current.setBackupStorageUuid(data.getBackupStorageUuid());
                current.setStatus(PlatformServicePackageStatus.Uploaded.toString());
                PlatformServicePackageProgressHelper.reportPackageProgress(current,
                        PlatformServiceOperationState.Succeeded, "Uploaded", 2, 2, 100,
                        "qcow2 imported", null);
                current.setActiveApiId(null);
                current = dbf.updateAndRefresh(current);
                deleteUploadedPackageFile(data, true);
                // Once a package of this service type succeeds, older failed uploads of the same
                // type are deleted. The package just uploaded is excluded by uuid.
                removeFailedPackages(current.getServiceType(), current.getUuid());
                fireEvent(current.getUuid(), PlatformServicePackageInventory.valueOf(current), null);
            }
        });
    }

    private SessionInventory buildInternalSession(String accountUuid) {
        SessionInventory session = new SessionInventory();
        session.setAccountUuid(accountUuid);
        return session;
    }

    /**
     * Shared terminal path for upload failures. It records step 1 as failed at 100 percent,
     * falling back to a generic detail when there is no error. It then saves, deletes the staged
     * file and fires the event with the refreshed inventory.
     */
    private void markUploadFailed(PlatformServicePackageVO vo, ErrorCode error,
                                  UploadPlatformServicePackageToBackupStorageData data) {
        vo.setStatus(PlatformServicePackageStatus.UploadFailed.toString());
        String details = error == null ? "local file upload failed" : error.getDetails();
        PlatformServicePackageProgressHelper.reportPackageProgress(vo,
                PlatformServiceOperationState.Failed, "UploadFile", 1, 2, 100,
                "local qcow2 upload failed", details);
        vo.setActiveApiId(null);
        vo = dbf.updateAndRefresh(vo);
        deleteUploadedPackageFile(data, true);
        fireEvent(vo.getUuid(), PlatformServicePackageInventory.valueOf(vo), error);
    }

    /**
     * Each failed package has its staged file deleted, rebuilt from its tags, and then its row
     * removed. The row removal does not wait for the asynchronous file delete.
     */
    final void removeFailedPackages(String serviceType, String excludePackageUuid) {
        List<PlatformServicePackageVO> vos = Q.New(PlatformServicePackageVO.class)
                .eq(PlatformServicePackageVO_.serviceType, serviceType)
                .eq(PlatformServicePackageVO_.status, PlatformServicePackageStatus.UploadFailed.toString())
                .notEq(ResourceVO_.uuid, excludePackageUuid)
                .list();
        for (PlatformServicePackageVO vo : vos) {
            cleanupUploadedPackageFile(vo.getUuid());
            dbf.remove(vo);
        }
    }

    /**
     * When the upload tags are incomplete there is no file location to delete, so only the
     * leftover tags are removed.
     */
    private void cleanupUploadedPackageFile(String packageUuid) {
        UploadPlatformServicePackageToBackupStorageData data = getUploadData(packageUuid);
        if (data == null) {
            clearUploadSystemTags(packageUuid);
            return;
        }
        deleteUploadedPackageFile(data, true);
    }

    /**
     * Publishes the result on the package track canonical path. Inventory is null when the package
     * row is gone, and error is null on success.
     */
    final void fireEvent(String uuid, PlatformServicePackageInventory inventory, ErrorCode error) {
        PlatformServiceCanonicalEvents.PlatformServicePackageTrackData data = new PlatformServiceCanonicalEvents.PlatformServicePackageTrackData();
        data.setUuid(uuid);
        data.setInventory(inventory);
        data.setError(error);
        evtf.fire("/platform-service/package/track/result", data);
    }

    /**
     * Deletes the staged file on the host, retrying on failure. If any location field is missing
     * nothing is sent, and the tags are cleared directly when asked.
     */
    public void deleteUploadedPackageFile(final UploadPlatformServicePackageToBackupStorageData data, final boolean clearTagsOnSuccess) {
        if (data == null || StringUtils.isEmpty(data.getBackupStorageUuid())
                || StringUtils.isEmpty(data.getBackupStorageHostUuid())
                || StringUtils.isEmpty(data.getInstallPath())) {
            if (clearTagsOnSuccess && data != null) {
                clearUploadSystemTags(data.getPlatformServicePackageUuid());
            }
            return;
        }

        final DeleteFilesOnBackupStorageHostMsg dmsg = new DeleteFilesOnBackupStorageHostMsg();
        dmsg.setBackupStorageUuid(data.getBackupStorageUuid());
        dmsg.setBackupStorageHostUuid(data.getBackupStorageHostUuid());
        dmsg.getFilePaths().add(data.getInstallPath());
        bus.makeTargetServiceIdByResourceUuid(dmsg, BackupStorageConstant.SERVICE_ID, data.getBackupStorageUuid());
        bus.send(dmsg, new CloudBusCallBack(null) {
            // The counter lives in the callback object, which is reused when resending, so it
            // persists across retries.
            private int attempt = 1;

            @Override
            public void run(MessageReply reply) {
                if (reply.isSuccess()) {
                    if (clearTagsOnSuccess) {
                        clearUploadSystemTags(data.getPlatformServicePackageUuid());
                    }
                    return;
                }

                // resend the same delete request, at most 3 attempts in total
                if (attempt < 3) {
                    attempt++;
                    bus.send(dmsg, this);
                    return;
                }

                // After the last failed attempt the tags are left in place and only a warning is
                // logged.
                logger.warn(String.format("failed to cleanup uploaded platform service package file[%s] on backup storage host[%s]: %s",
                        data.getInstallPath(), data.getBackupStorageHostUuid(), reply.getError()));
            }
        });
    }

    /**
     * Records where an upload is staged, one patterned tag per value, so getUploadData can rebuild
     * the location from the package uuid. Null values are skipped.
     */
    public static void createUploadSystemTags(String packageUuid, String bsUuid, String bsHostUuid,
                                              String installPath, String uploadUrl, String accountUuid) {
        createUploadSystemTag(PlatformServiceSystemTags.ON_BACKUP_STORAGE_UUID, PlatformServiceSystemTags.ON_BACKUP_STORAGE_UUID_TOKEN, packageUuid, bsUuid);
        createUploadSystemTag(PlatformServiceSystemTags.ON_BACKUP_STORAGE_HOST_UUID, PlatformServiceSystemTags.ON_BACKUP_STORAGE_HOST_UUID_TOKEN, packageUuid, bsHostUuid);
        createUploadSystemTag(PlatformServiceSystemTags.UPLOAD_INSTALL_PATH, PlatformServiceSystemTags.UPLOAD_INSTALL_PATH_TOKEN, packageUuid, installPath);
        createUploadSystemTag(PlatformServiceSystemTags.UPLOAD_URL, PlatformServiceSystemTags.UPLOAD_URL_TOKEN, packageUuid, uploadUrl);
        createUploadSystemTag(PlatformServiceSystemTags.UPLOAD_ACCOUNT_UUID, PlatformServiceSystemTags.UPLOAD_ACCOUNT_UUID_TOKEN, packageUuid, accountUuid);
    }

    private static void createUploadSystemTag(PatternedSystemTag tag, String tokenName, String packageUuid, String value) {
        if (value == null) {
            return;
        }
        SystemTagCreator creator = tag.newSystemTagCreator(packageUuid);
        // With recreate set, an existing tag of this pattern on the package is replaced rather
        // than duplicated.
        creator.inherent = false;
        creator.recreate = true;
        creator.setTagByTokens(CollectionDSL.map(CollectionDSL.e(tokenName, value)));
        creator.create();
    }

    /**
     * Removes all five upload tags, including the upload URL, which getUploadData never reads.
     */
    public static void clearUploadSystemTags(String packageUuid) {
        PlatformServiceSystemTags.ON_BACKUP_STORAGE_UUID.delete(packageUuid);
        PlatformServiceSystemTags.ON_BACKUP_STORAGE_HOST_UUID.delete(packageUuid);
        PlatformServiceSystemTags.UPLOAD_INSTALL_PATH.delete(packageUuid);
        PlatformServiceSystemTags.UPLOAD_URL.delete(packageUuid);
        PlatformServiceSystemTags.UPLOAD_ACCOUNT_UUID.delete(packageUuid);
    }

    /**
     * Returns null unless storage, host, install path and account are all tagged. The upload URL
     * is not required and is not part of the returned data.
     */
    public static UploadPlatformServicePackageToBackupStorageData getUploadData(String packageUuid) {
        String bsUuid = PlatformServiceSystemTags.ON_BACKUP_STORAGE_UUID.getTokenByResourceUuid(packageUuid, PlatformServiceSystemTags.ON_BACKUP_STORAGE_UUID_TOKEN);
        String bsHostUuid = PlatformServiceSystemTags.ON_BACKUP_STORAGE_HOST_UUID.getTokenByResourceUuid(packageUuid, PlatformServiceSystemTags.ON_BACKUP_STORAGE_HOST_UUID_TOKEN);
        String installPath = PlatformServiceSystemTags.UPLOAD_INSTALL_PATH.getTokenByResourceUuid(packageUuid, PlatformServiceSystemTags.UPLOAD_INSTALL_PATH_TOKEN);
        String accountUuid = PlatformServiceSystemTags.UPLOAD_ACCOUNT_UUID.getTokenByResourceUuid(packageUuid, PlatformServiceSystemTags.UPLOAD_ACCOUNT_UUID_TOKEN);
        if (StringUtils.isEmpty(bsUuid) || StringUtils.isEmpty(bsHostUuid) || StringUtils.isEmpty(installPath) || StringUtils.isEmpty(accountUuid)) {
            return null;
        }
        return buildData(packageUuid, accountUuid, bsUuid, bsHostUuid, installPath);
    }

    /**
     * Assembles the tracking data from plain values; the upload URL is not part of it.
     */
    public static UploadPlatformServicePackageToBackupStorageData buildData(String packageUuid, String accountUuid,
                                                                            String bsUuid, String bsHostUuid, String installPath) {
        UploadPlatformServicePackageToBackupStorageData data = new UploadPlatformServicePackageToBackupStorageData();
        data.setPlatformServicePackageUuid(packageUuid);
        data.setAccountUuid(accountUuid);
        data.setBackupStorageUuid(bsUuid);
        data.setBackupStorageHostUuid(bsHostUuid);
        data.setInstallPath(installPath);
        return data;
    }
}
