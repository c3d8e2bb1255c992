/*
 * CloudBusCallBack for the step that attaches a backup scheduler job to a trigger for one
 * instance. It holds no Completion, so the result is reported nowhere else. A successful reply is
 * ignored, and a failed one is logged with the job, trigger and instance UUIDs and the error's
 * readable details. The reply handling runs inside AsyncBackupAspect's around advice, after the
 * thread-context before advice.
 */
package org.fenlario.platformservice;

import org.fenlario.core.aspect.AsyncBackupAspect;
import org.fenlario.core.aspect.SetThreadContextAspect;
import org.fenlario.core.cloudbus.CloudBusCallBack;
import org.fenlario.header.HasThreadContextAspect;
import org.fenlario.header.core.AsyncBackup;
import org.fenlario.header.message.MessageReply;

class PlatformServiceManager$24 extends CloudBusCallBack
{

    PlatformServiceManager$24(PlatformServiceManager platformServiceManager, AsyncBackup asyncBackup, AsyncBackup asyncBackups[], String jobUuid, String triggerUuid, PlatformServiceInstanceVO instance)
    {
        super(asyncBackup, asyncBackups);
        manager = platformServiceManager;
        this.jobUuid = jobUuid;
        this.triggerUuid = triggerUuid;
        this.instance = instance;
        // Runs after all four fields are set.
        HasThreadContextAspect.aspectOf().ajc$after$org_fenlario_header_HasThreadContextAspect$1$82d72a2(this);
    }

    public void run(MessageReply reply)
    {
        SetThreadContextAspect.aspectOf().ajc$before$org_fenlario_core_aspect_SetThreadContextAspect$9$53dc98a(this);
        AsyncBackupAspect.aspectOf().ajc$around$org_fenlario_core_aspect_AsyncBackupAspect$10$f9de9980(this, new PlatformServiceManager$24$AjcClosure1(new Object[] {
            this, reply
        }));
    }

    static final void run_aroundBody0(PlatformServiceManager$24 self, MessageReply reply)
    {
        // Success needs no action. Because nothing is notified, a failure is visible only in the
        // log.
        if (!reply.isSuccess())
        {
            PlatformServiceManager.logger.warn(String.format("failed to attach ZCenter backup scheduler job[uuid:%s] to trigger[uuid:%s] for instance[uuid:%s]: %s", self.jobUuid, self.triggerUuid, self.instance.getUuid(), reply.getError().getReadableDetails()));
        }
    }

    final PlatformServiceManager manager;
    private final String jobUuid;
    private final String triggerUuid;
    private final PlatformServiceInstanceVO instance;
}
