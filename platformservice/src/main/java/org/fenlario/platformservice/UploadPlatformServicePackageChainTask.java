/*
 * Queues one upload-package request on a sync task chain and starts the manager's upload work when
 * the chain runs it. The manager resolves the sync signature from the message's service type and
 * resource uuid. run sets the thread context and enters the async backup advice, whose closure
 * calls runWithLogSafe. That method enters the log-safe advice, whose closure calls startUpload.
 * startUpload hands an empty reply and a chain completion to the manager, and that completion
 * later answers the message and calls chain.next.
 */
package org.fenlario.platformservice;

import org.fenlario.core.aspect.AsyncBackupAspect;
import org.fenlario.core.aspect.LogSafeAspect;
import org.fenlario.core.aspect.SetThreadContextAspect;
import org.fenlario.core.thread.ChainTask;
import org.fenlario.core.thread.SyncTaskChain;
import org.fenlario.header.HasThreadContextAspect;
import org.fenlario.header.PassMaskWordsAspect;
import org.fenlario.header.core.AsyncBackup;

class UploadPlatformServicePackageChainTask extends ChainTask {
    private final UploadPlatformServicePackageMsg msg;
    final PlatformServiceManager manager;

    UploadPlatformServicePackageChainTask(PlatformServiceManager manager, AsyncBackup bkp, AsyncBackup[] others,
                                          UploadPlatformServicePackageMsg msg) {
        super(bkp, others);
        this.manager = manager;
        this.msg = msg;
        try {
            HasThreadContextAspect.aspectOf().ajc$after$org_fenlario_header_HasThreadContextAspect$1$82d72a2(this);
        } finally {
            // The finally makes the mask-words advice run even if the thread-context advice
            // throws.
            PassMaskWordsAspect.aspectOf().ajc$after$org_fenlario_header_PassMaskWordsAspect$1$a7cdb9ae(this);
        }
    }

    @Override
    public String getSyncSignature() {
        // Tasks that resolve to the same signature run one after another. The inputs come only
        // from the message, so the signature stays fixed for the task's life.
        return manager.resolvePackageSyncSignature(msg.getServiceType(), msg.getResourceUuid());
    }

    @Override
    public void run(SyncTaskChain chain) {
        // set up the thread context, then run the body inside the async backup advice
        SetThreadContextAspect.aspectOf().ajc$before$org_fenlario_core_aspect_SetThreadContextAspect$11$69ec0bb3(this);
        AsyncBackupAspect aspect = AsyncBackupAspect.aspectOf();
        Object[] args = new Object[2];
        args[0] = this;
        args[1] = chain;
        aspect.ajc$around$org_fenlario_core_aspect_AsyncBackupAspect$12$6ac14efd(this,
                new UploadPlatformServicePackageChainTaskAjcClosure3(args));
    }

    static void runWithLogSafe(UploadPlatformServicePackageChainTask that, SyncTaskChain chain) {
        LogSafeAspect aspect = LogSafeAspect.aspectOf();
        Object[] args = new Object[2];
        args[0] = that;
        args[1] = chain;
        aspect.ajc$around$org_fenlario_core_aspect_LogSafeAspect$1$bd747a33(that,
                new UploadPlatformServicePackageChainTaskAjcClosure1(args));
    }

    static void startUpload(UploadPlatformServicePackageChainTask that, SyncTaskChain chain) {
        UploadPlatformServicePackageReply reply = new UploadPlatformServicePackageReply();
        // The reply starts empty and the completion fills it. The chain is passed to the
        // completion because nothing in this task calls chain.next itself.
        PlatformServiceManager.access$6(that.manager, that.msg, new UploadPlatformServicePackageChainCompletion(that, chain, new AsyncBackup[0], reply, that.msg, chain));
    }

    @Override
    public String getName() {
        return "upload-platform-service-package";
    }
}
