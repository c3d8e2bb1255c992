/*
 * Chain task that undeploys the platform service instance named by the API message. When run, it
 * builds a fresh event from the message id and hands it, with a $17$1 completion, to the manager
 * through access$26; that completion later publishes the event and advances the chain. run passes
 * through SetThreadContextAspect and AsyncBackupAspect, then LogSafeAspect, before run_aroundBody0
 * does the work.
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
import org.fenlario.platformservice.api.APIUndeployPlatformServiceEvent;
import org.fenlario.platformservice.api.APIUndeployPlatformServiceMsg;

class PlatformServiceManager$17 extends ChainTask {
    private final APIUndeployPlatformServiceMsg msg;
    final PlatformServiceManager manager;

    PlatformServiceManager$17(PlatformServiceManager manager, AsyncBackup backup, AsyncBackup[] backups, APIUndeployPlatformServiceMsg msg) {
        super(backup, backups);
        this.manager = manager;
        this.msg = msg;
        // The finally makes PassMaskWordsAspect's after-advice run on the new task even if the
        // HasThreadContextAspect call throws.
        try {
            HasThreadContextAspect.aspectOf().ajc$after$org_fenlario_header_HasThreadContextAspect$1$82d72a2(this);
        } finally {
            PassMaskWordsAspect.aspectOf().ajc$after$org_fenlario_header_PassMaskWordsAspect$1$a7cdb9ae(this);
        }
    }

    /**
     * The signature comes from the manager resolving the message's instance UUID, so messages
     * whose UUIDs resolve to the same value give the same signature.
     */
    public String getSyncSignature() {
        return manager.resolvePackageSyncSignatureByInstanceUuid(msg.getUuid());
    }

    public void run(SyncTaskChain chain) {
        SetThreadContextAspect.aspectOf().ajc$before$org_fenlario_core_aspect_SetThreadContextAspect$11$69ec0bb3(this);
        AsyncBackupAspect aspect = AsyncBackupAspect.aspectOf();
        Object[] state = new Object[2];
        state[0] = this;
        state[1] = chain;
        aspect.ajc$around$org_fenlario_core_aspect_AsyncBackupAspect$12$6ac14efd(this,
                new PlatformServiceManager$17$AjcClosure3(state));
    }

    public String getName() {
        return "undeploy-platform-service";
    }

    static final void run_aroundBody0(PlatformServiceManager$17 self, SyncTaskChain chain) {
        // The event is built from the message id before the undeploy starts, so the completion can
        // fill it in later.
        APIUndeployPlatformServiceEvent evt = new APIUndeployPlatformServiceEvent(self.msg.getId());
        // chain is passed twice, once as the completion's backup argument and once as the chain it
        // will advance, and the backups array is empty.
        PlatformServiceManager.access$26(self.manager, self.msg,
                new PlatformServiceManager$17$1(self, chain, new AsyncBackup[0], evt, chain));
    }

    /**
     * LogSafeAspect's around advice wraps run_aroundBody0 through AjcClosure1, which unpacks self
     * and chain from its state array.
     */
    static final void run_aroundBody2(PlatformServiceManager$17 self, SyncTaskChain chain) {
        LogSafeAspect aspect = LogSafeAspect.aspectOf();
        Object[] state = new Object[2];
        state[0] = self;
        state[1] = chain;
        aspect.ajc$around$org_fenlario_core_aspect_LogSafeAspect$1$bd747a33(self,
                new PlatformServiceManager$17$AjcClosure1(state));
    }
}
