/*
 * Handles the backup storage's reply to a request to open a file upload session for a platform
 * service package. run sets the thread context and enters the async backup advice, whose closure
 * calls handleReply. A failed reply, or a successful one with no direct upload URL, marks the
 * upload session failed and fails the completion. Otherwise it writes upload system tags and saves
 * the backup storage uuid on the package. It then starts a tracker task and succeeds the
 * completion with an inventory carrying the upload URL.
 */
package org.fenlario.platformservice;

import org.apache.commons.lang.StringUtils;
import org.fenlario.core.Platform;
import org.fenlario.core.aspect.AsyncBackupAspect;
import org.fenlario.core.aspect.SetThreadContextAspect;
import org.fenlario.core.cloudbus.CloudBusCallBack;
import org.fenlario.header.HasThreadContextAspect;
import org.fenlario.header.core.AsyncBackup;
import org.fenlario.header.core.ReturnValueCompletion;
import org.fenlario.header.errorcode.ErrorCode;
import org.fenlario.header.message.MessageReply;
import org.fenlario.header.storage.backup.UploadFileToBackupStorageHostReply;
import org.fenlario.platformservice.api.PlatformServicePackageInventory;

class UploadPlatformServicePackageUploadCallBack extends CloudBusCallBack {
    private final PlatformServicePackageVO vo;
    private final ReturnValueCompletion completion;
    /**
     * Kept for the success path, which writes this value and the install path into the system tags
     * and the tracker data.
     */
    private final String backupStorageUuid;
    private final String installPath;
    private final UploadPlatformServicePackageMsg msg;
    final PlatformServiceManager manager;

    UploadPlatformServicePackageUploadCallBack(PlatformServiceManager manager, AsyncBackup bkp, AsyncBackup[] others,
                                               PlatformServicePackageVO vo, ReturnValueCompletion completion,
                                               String backupStorageUuid, String installPath,
                                               UploadPlatformServicePackageMsg msg) {
        super(bkp, others);
        this.manager = manager;
        this.vo = vo;
        this.completion = completion;
        this.backupStorageUuid = backupStorageUuid;
        this.installPath = installPath;
        this.msg = msg;
        HasThreadContextAspect.aspectOf().ajc$after$org_fenlario_header_HasThreadContextAspect$1$82d72a2(this);
    }

    @Override
    public void run(MessageReply reply) {
        // set up the thread context, then run the body inside the async backup advice
        SetThreadContextAspect.aspectOf().ajc$before$org_fenlario_core_aspect_SetThreadContextAspect$9$53dc98a(this);
        AsyncBackupAspect aspect = AsyncBackupAspect.aspectOf();
        Object[] args = new Object[2];
        args[0] = this;
        args[1] = reply;
        aspect.ajc$around$org_fenlario_core_aspect_AsyncBackupAspect$10$f9de9980(this,
                new UploadPlatformServicePackageUploadCallBackAjcClosure1(args));
    }

    static void handleReply(UploadPlatformServicePackageUploadCallBack that, MessageReply reply) {
        // Reloaded so the failure marks and the update below act on the current row, not the copy
        // taken when the request was sent.
        PlatformServicePackageVO pkg = that.manager.dbf.reload(that.vo);

        if (!reply.isSuccess()) {
            that.manager.markUploadFileSessionFailed(pkg, reply.getError());
            that.completion.fail(reply.getError());
            return;
        }

        UploadFileToBackupStorageHostReply r = (UploadFileToBackupStorageHostReply) reply.castReply();
        // A successful reply still counts as failure when the URL is null or empty.
        // StringUtils.isEmpty treats both the same, and without a URL the client has nowhere to
        // send the file.
        if (StringUtils.isEmpty(r.getDirectUploadUrl())) {
            ErrorCode err = Platform.operr("backup storage did not return a local file upload URL for platform service package[uuid:%s]", pkg.getUuid());
            that.manager.markUploadFileSessionFailed(pkg, err);
            that.completion.fail(err);
            return;
        }

        // Tags are written before the tracker starts, and both the tags and the tracker data use
        // the account of the session that sent the message.
        UploadPlatformServicePackageToBackupStorageTracker.createUploadSystemTags(
                pkg.getUuid(), that.backupStorageUuid, r.getBackupStorageHostUuid(),
                that.installPath, r.getDirectUploadUrl(), that.msg.getSession().getAccountUuid());

        UploadPlatformServicePackageToBackupStorageData data = UploadPlatformServicePackageToBackupStorageTracker.buildData(
                pkg.getUuid(), that.msg.getSession().getAccountUuid(), that.backupStorageUuid,
                r.getBackupStorageHostUuid(), that.installPath);

        pkg.setBackupStorageUuid(that.backupStorageUuid);
        // updateAndRefresh returns the saved row, and that copy is the one turned into the
        // inventory below.
        pkg = that.manager.dbf.updateAndRefresh(pkg);

        UploadPlatformServicePackageToBackupStorageTracker tracker = new UploadPlatformServicePackageToBackupStorageTracker();
        tracker.runTrackTask(data);

        PlatformServicePackageInventory inv = PlatformServicePackageInventory.valueOf(pkg);
        // This method sets the URL only on the returned inventory and does not store it on the
        // package row, so it reaches the client through this result.
        inv.setUploadFileUrl(r.getDirectUploadUrl());
        that.completion.success(inv);
    }
}
