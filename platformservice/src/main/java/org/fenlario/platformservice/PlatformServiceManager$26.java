/*
 * CloudBusCallBack for cleaning up one backup scheduler job of an instance, which reports the
 * result to the caller's Completion. A failed reply is logged with the job and instance UUIDs and
 * the readable error, then passed to completion.fail. A successful reply calls completion.success.
 * As in the other callbacks, run applies the thread-context before advice and lets
 * AsyncBackupAspect's around advice drive the closure that does this work.
 */
package org.fenlario.platformservice;

import org.fenlario.core.aspect.AsyncBackupAspect;
import org.fenlario.core.aspect.SetThreadContextAspect;
import org.fenlario.core.cloudbus.CloudBusCallBack;
import org.fenlario.header.HasThreadContextAspect;
import org.fenlario.header.core.AsyncBackup;
import org.fenlario.header.core.Completion;
import org.fenlario.header.message.MessageReply;

class PlatformServiceManager$26 extends CloudBusCallBack
{

    PlatformServiceManager$26(PlatformServiceManager platformServiceManager, AsyncBackup asyncBackup, AsyncBackup asyncBackups[], String jobUuid, String instanceUuid, Completion completion)
    {
        super(asyncBackup, asyncBackups);
        manager = platformServiceManager;
        this.jobUuid = jobUuid;
        this.instanceUuid = instanceUuid;
        this.completion = completion;
        // The after advice runs once jobUuid, instanceUuid and completion are in place.
        HasThreadContextAspect.aspectOf().ajc$after$org_fenlario_header_HasThreadContextAspect$1$82d72a2(this);
    }

    public void run(MessageReply reply)
    {
        SetThreadContextAspect.aspectOf().ajc$before$org_fenlario_core_aspect_SetThreadContextAspect$9$53dc98a(this);
        AsyncBackupAspect.aspectOf().ajc$around$org_fenlario_core_aspect_AsyncBackupAspect$10$f9de9980(this, new PlatformServiceManager$26$AjcClosure1(new Object[] {
            this, reply
        }));
    }

    static final void run_aroundBody0(PlatformServiceManager$26 self, MessageReply reply)
    {
        if (!reply.isSuccess())
        {
            // getError is read twice, once for the log and once for fail, and both reads come from
            // the same reply.
            PlatformServiceManager.logger.warn(String.format("failed to cleanup ZCenter backup scheduler job[uuid:%s] for instance[uuid:%s]: %s", self.jobUuid, self.instanceUuid, reply.getError().getReadableDetails()));
            self.completion.fail(reply.getError());
            return;
        } else
        {
            self.completion.success();
            return;
        }
    }

    final PlatformServiceManager manager;
    private final String jobUuid;
    private final String instanceUuid;
    private final Completion completion;
}
