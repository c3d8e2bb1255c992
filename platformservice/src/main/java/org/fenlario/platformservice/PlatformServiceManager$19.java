/*
 * Handles the reply to a destroy-VM message for a service instance. run passes through
 * thread-context and async backup advice into run_aroundBody0, which reloads the instance record.
 * On a failed reply it rolls the record back to Deployed, reports a failed DestroyVm step, clears
 * the active API id, saves and fails the completion. On success it passes the fresh record to the
 * manager along with a forwarding callback.
 */
package org.fenlario.platformservice;

import org.fenlario.core.aspect.AsyncBackupAspect;
import org.fenlario.core.aspect.SetThreadContextAspect;
import org.fenlario.core.cloudbus.CloudBusCallBack;
import org.fenlario.header.HasThreadContextAspect;
import org.fenlario.header.core.AsyncBackup;
import org.fenlario.header.core.ReturnValueCompletion;
import org.fenlario.header.message.MessageReply;

class PlatformServiceManager$19 extends CloudBusCallBack {
    final PlatformServiceManager manager;

    PlatformServiceManager$19(PlatformServiceManager manager, AsyncBackup backup, AsyncBackup[] backups, PlatformServiceInstanceVO vo, ReturnValueCompletion completion)
    {
        super(backup, backups);

        this.manager = manager;

        this.vo = vo; this.completion = completion;
        HasThreadContextAspect.aspectOf().ajc$after$org_fenlario_header_HasThreadContextAspect$1$82d72a2(this);
    }

    private final PlatformServiceInstanceVO vo;

    private final ReturnValueCompletion completion;
    static final void run_aroundBody0(PlatformServiceManager$19 self, MessageReply reply)
    {
        // Reload so that changes made while the message was in flight are not overwritten by the
        // copy captured at construction.
        PlatformServiceInstanceVO current = self.manager.dbf.reload(self.vo);
        if (!reply.isSuccess()) {
            current.setState(PlatformServiceInstanceState.Deployed.toString());
            self.manager.reportInstanceProgress(current, PlatformServiceOperationState.Failed, "DestroyVm", 1, 1, 100, "destroy service VM failed", reply.getError().getDetails());

            current.setActiveApiId(null);
            // Persist the rollback before failing, so the caller's error handling sees the
            // restored state and the cleared API id.
            self.manager.dbf.updateAndRefresh(current);

            self.completion.fail(reply.getError());
            // Returning here keeps the success hand-off below from also running.
            return;
        }

        // The completion serves both as the backup argument and as the forward target, and an
        // empty backups array is passed.
        PlatformServiceManager.access$27(self.manager, current, new PlatformServiceManager$19$1(self, self.completion, new AsyncBackup[0], self.completion));
    }

    public void run(MessageReply reply)
    {
        // woven advice: restore thread context, then run the body through the async backup aspect
        SetThreadContextAspect.aspectOf().ajc$before$org_fenlario_core_aspect_SetThreadContextAspect$9$53dc98a(this);
        AsyncBackupAspect.aspectOf().ajc$around$org_fenlario_core_aspect_AsyncBackupAspect$10$f9de9980(this, new PlatformServiceManager$19$AjcClosure1(new Object[] { this, reply }));
    }
}
