package org.fenlario.platformservice;

import org.fenlario.core.aspect.AsyncBackupAspect;
import org.fenlario.core.aspect.SetThreadContextAspect;
import org.fenlario.core.cloudbus.CloudBusCallBack;
import org.fenlario.header.HasThreadContextAspect;
import org.fenlario.header.core.AsyncBackup;
import org.fenlario.header.core.ReturnValueCompletion;
import org.fenlario.header.message.MessageReply;

/**
 * Handles the reply to the destroy-VM request for a platform service instance.
 */
class PlatformServiceManager$19 extends CloudBusCallBack {
    final PlatformServiceManager manager;

    PlatformServiceManager$19(PlatformServiceManager manager, AsyncBackup backup, AsyncBackup[] backups, PlatformServiceInstanceVO finalVo, ReturnValueCompletion completion)
    {
        super(backup, backups);

        this.manager = manager;

        this.finalVo = finalVo; this.completion = completion;
        HasThreadContextAspect.aspectOf().ajc$after$org_fenlario_header_HasThreadContextAspect$1$82d72a2(this);
    }

    private final PlatformServiceInstanceVO finalVo;

    private final ReturnValueCompletion completion;
    static final void run_aroundBody0(PlatformServiceManager$19 passThis, MessageReply reply)
    {
        // Reload first so that the state and active API id are written onto the latest row, not
        // the captured copy.
        PlatformServiceInstanceVO current = (PlatformServiceInstanceVO)passThis.manager.dbf.reload(passThis.finalVo);
        if (!reply.isSuccess()) {
            // On failure the instance goes back to Deployed. DestroyVm is reported failed as step
            // 1 of 1 at 100%, and the active API id is cleared before saving.
            current.setState(PlatformServiceInstanceState.Deployed.toString());
            passThis.manager.reportInstanceProgress(current, PlatformServiceOperationState.Failed, "DestroyVm", 1, 1, 100, "destroy service VM failed", reply.getError().getDetails());

            current.setActiveApiId(null);
            passThis.manager.dbf.updateAndRefresh(current);

            passThis.completion.fail(reply.getError());
            return;
        }

        // On success, work continues with the reloaded row. The caller's completion is both the
        // async backup and the final target.
        PlatformServiceManager.access$27(passThis.manager, current, new PlatformServiceManager$19$1(passThis, passThis.completion, new AsyncBackup[0], passThis.completion));
    }

    public void run(MessageReply reply)
    {
        // woven advice: restore thread context, then run the body through the async backup aspect
        SetThreadContextAspect.aspectOf().ajc$before$org_fenlario_core_aspect_SetThreadContextAspect$9$53dc98a(this);
        AsyncBackupAspect.aspectOf().ajc$around$org_fenlario_core_aspect_AsyncBackupAspect$10$f9de9980(this, new PlatformServiceManager$19$AjcClosure1(new Object[] { this, reply }));
    }
}
