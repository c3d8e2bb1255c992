/*
 * Chain task that deploys a platform service: run sets the thread context, then AsyncBackupAspect
 * around advice proceeds into runLogSafe, which wraps runBody in LogSafeAspect around advice.
 * runBody creates the deploy event keyed by the message id and hands the message plus a
 * DeployServiceCompletion to the manager, whose completion later publishes the event and advances
 * the chain.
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
import org.fenlario.platformservice.api.APIDeployPlatformServiceEvent;
import org.fenlario.platformservice.api.APIDeployPlatformServiceMsg;

class DeployServiceTask extends ChainTask {

    final PlatformServiceManager manager;
    private final APIDeployPlatformServiceMsg msg;

    DeployServiceTask(PlatformServiceManager manager, AsyncBackup backup, AsyncBackup[] backups,
                      APIDeployPlatformServiceMsg msg) {
        super(backup, backups);
        this.manager = manager;
        this.msg = msg;
        // The try/finally makes the PassMaskWordsAspect after advice run even if the
        // HasThreadContextAspect call throws; both see the fully assigned task.
        try {
            HasThreadContextAspect.aspectOf().ajc$after$org_fenlario_header_HasThreadContextAspect$1$82d72a2(this);
        } finally {
            PassMaskWordsAspect.aspectOf().ajc$after$org_fenlario_header_PassMaskWordsAspect$1$a7cdb9ae(this);
        }
    }

    @Override
    public String getSyncSignature() {
        // The signature comes from the manager's lookup by the message's package uuid, not from
        // the task name.
        return manager.resolvePackageSyncSignatureByPackageUuid(msg.getPackageUuid());
    }

    // thread context is set first, then async backup wraps the log-safe guard around the body
    @Override
    public void run(final SyncTaskChain chain) {
        SetThreadContextAspect.aspectOf().ajc$before$org_fenlario_core_aspect_SetThreadContextAspect$11$69ec0bb3(this);
        Object[] args = new Object[]{this, chain};
        AsyncBackupAspect.aspectOf().ajc$around$org_fenlario_core_aspect_AsyncBackupAspect$12$6ac14efd(this,
                new DeployServiceTaskRunLogSafeClosure(args));
    }

    @Override
    public String getName() {
        return "deploy-platform-service";
    }

    static final void runBody(DeployServiceTask task, SyncTaskChain chain) {
        APIDeployPlatformServiceEvent evt = new APIDeployPlatformServiceEvent(task.msg.getId());
        // The chain is passed both as the completion's backup and as the chain it advances, with
        // an empty backups array.
        PlatformServiceManager.access$13(task.manager, task.msg, new DeployServiceCompletion(task, chain, new AsyncBackup[0], evt, chain));
    }

    static final void runLogSafe(DeployServiceTask task, SyncTaskChain chain) {
        Object[] args = new Object[]{task, chain};
        LogSafeAspect.aspectOf().ajc$around$org_fenlario_core_aspect_LogSafeAspect$1$bd747a33(task,
                new DeployServiceTaskRunBodyClosure(args));
    }
}
