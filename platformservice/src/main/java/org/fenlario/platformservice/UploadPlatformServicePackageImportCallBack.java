/*
 * Handles the reply to an image-import request for a platform service package, records the outcome
 * on the package row, and then finishes the caller's completion. run sets the thread context and
 * enters the async backup advice, whose closure calls handleReply. On failure the package is
 * marked UploadFailed and progress is reported as step 1 of 2 failed. On success it saves the
 * image uuid and backup storage uuid, marks the package Uploaded, and reports step 2 of 2. It then
 * calls removeFailedPackages with the service type and this package's uuid.
 */
package org.fenlario.platformservice;

import org.fenlario.core.aspect.AsyncBackupAspect;
import org.fenlario.core.aspect.SetThreadContextAspect;
import org.fenlario.core.cloudbus.CloudBusCallBack;
import org.fenlario.header.HasThreadContextAspect;
import org.fenlario.header.core.AsyncBackup;
import org.fenlario.header.core.ReturnValueCompletion;
import org.fenlario.header.image.AddImageReply;
import org.fenlario.header.message.MessageReply;
import org.fenlario.platformservice.api.PlatformServicePackageInventory;

class UploadPlatformServicePackageImportCallBack extends CloudBusCallBack {
    private final UploadPlatformServicePackageMsg msg;
    private final PlatformServicePackageVO vo;
    private final ReturnValueCompletion completion;
    final PlatformServiceManager manager;

    UploadPlatformServicePackageImportCallBack(PlatformServiceManager manager, AsyncBackup bkp, AsyncBackup[] others,
                                               PlatformServicePackageVO vo, ReturnValueCompletion completion,
                                               UploadPlatformServicePackageMsg msg) {
        super(bkp, others);
        this.manager = manager;
        this.vo = vo;
        this.completion = completion;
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
                new UploadPlatformServicePackageImportCallBackAjcClosure1(args));
    }

    static void handleReply(UploadPlatformServicePackageImportCallBack that, MessageReply reply) {
        // Reloads the row first, so every later update goes to the current copy rather than the
        // one stored when this callback was built.
        PlatformServicePackageVO vo = that.manager.dbf.reload(that.vo);

        if (!reply.isSuccess()) {
            vo.setStatus(PlatformServicePackageStatus.UploadFailed.toString());
            that.manager.reportPackageProgress(vo, PlatformServiceOperationState.Failed, "ImportImage", 1, 2, 100,
                    "import qcow2 failed", reply.getError().getDetails());
            // The active API id is cleared on both paths, so the package is no longer tied to the
            // running request.
            vo.setActiveApiId(null);
            that.manager.dbf.updateAndRefresh(vo);
            // The completion is told only after the row is saved, so anyone reading the package
            // next sees the final status.
            that.completion.fail(reply.getError());
            return;
        }

        // The cast relies on a successful reply to this request being an AddImageReply; any other
        // type would throw ClassCastException.
        AddImageReply ar = (AddImageReply) reply.castReply();
        vo.setImageUuid(ar.getInventory().getUuid());
        vo.setBackupStorageUuid(that.manager.resolveImportedBackupStorageUuid(that.msg.getBackupStorageUuid(), ar.getInventory()));
        vo.setStatus(PlatformServicePackageStatus.Uploaded.toString());
        that.manager.reportPackageProgress(vo, PlatformServiceOperationState.Succeeded, "Uploaded", 2, 2, 100,
                "qcow2 imported", null);
        vo.setActiveApiId(null);
        // The refreshed row is the one the inventory is built from, so the caller receives the
        // saved state.
        vo = that.manager.dbf.updateAndRefresh(vo);
        that.manager.removeFailedPackages(vo.getServiceType(), vo.getUuid());
        that.completion.success(PlatformServicePackageInventory.valueOf(vo));
    }
}
