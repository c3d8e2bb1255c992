/*
 * Runs a platform service health check as a chain task named check-platform-service-health.
 * getSyncSignature returns the signature that the manager resolves from the message's uuid. run
 * sets thread context and goes through AsyncBackupAspect around advice to run_aroundBody2, which
 * wraps the call in LogSafeAspect around advice; the closure inside that advice calls
 * run_aroundBody0. That body builds the event from the message id and hands the message, together
 * with a PlatformServiceManager$15$1 completion, to access$23.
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
import org.fenlario.platformservice.api.APICheckPlatformServiceHealthEvent;
import org.fenlario.platformservice.api.APICheckPlatformServiceHealthMsg;

class PlatformServiceManager$15 extends ChainTask {
    final PlatformServiceManager manager;

    PlatformServiceManager$15(PlatformServiceManager manager, AsyncBackup backup, AsyncBackup[] backups, APICheckPlatformServiceHealthMsg msg) {
        super(backup, backups);
        this.manager = manager;
        this.msg = msg;
        try {
            HasThreadContextAspect.aspectOf().ajc$after$org_fenlario_header_HasThreadContextAspect$1$82d72a2(this);
        } finally {
            // Because this sits in a finally block, the PassMaskWordsAspect after-advice runs even
            // if the thread-context advice throws.
            PassMaskWordsAspect.aspectOf().ajc$after$org_fenlario_header_PassMaskWordsAspect$1$a7cdb9ae(this);
        }
    }

    private final APICheckPlatformServiceHealthMsg msg;

    @Override
    public String getSyncSignature() {
        return manager.resolvePackageSyncSignatureByInstanceUuid(msg.getUuid());
    }

    @Override
    public void run(SyncTaskChain chain) {
        SetThreadContextAspect.aspectOf().ajc$before$org_fenlario_core_aspect_SetThreadContextAspect$11$69ec0bb3(this);
        AsyncBackupAspect aspect = AsyncBackupAspect.aspectOf();
        Object[] args = new Object[2];
        args[0] = this;
        args[1] = chain;
        aspect.ajc$around$org_fenlario_core_aspect_AsyncBackupAspect$12$6ac14efd(this, new PlatformServiceManager$15$AjcClosure3(args));
    }

    @Override
    public String getName() {
        return "check-platform-service-health";
    }

    static final void run_aroundBody0(PlatformServiceManager$15 task, SyncTaskChain chain) {
        APICheckPlatformServiceHealthEvent evt = new APICheckPlatformServiceHealthEvent(task.msg.getId());
        // chain is passed twice, once as the completion's AsyncBackup and once as the chain it
        // calls next() on, and the extra backup array is empty.
        PlatformServiceManager.access$23(task.manager, task.msg, new PlatformServiceManager$15$1(task, chain, new AsyncBackup[0], evt, chain));
    }

    static final void run_aroundBody2(PlatformServiceManager$15 task, SyncTaskChain chain) {
        LogSafeAspect aspect = LogSafeAspect.aspectOf();
        Object[] args = new Object[2];
        args[0] = task;
        args[1] = chain;
        aspect.ajc$around$org_fenlario_core_aspect_LogSafeAspect$1$bd747a33(task, new PlatformServiceManager$15$AjcClosure1(args));
    }
}
