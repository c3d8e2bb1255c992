/*
 * Reacts to the creation of a backup scheduler job for a service instance. On success it attaches
 * the schedule, identified by jobUuid and triggerUuid, to the instance through the manager reached
 * via owner. On failure it only logs a warning, so nothing is attached and no error reaches a
 * caller. Each public entry runs thread-context advice, then the async backup aspect, then the
 * single-call aspect, then the body.
 */
package org.fenlario.platformservice;

import org.fenlario.core.aspect.AsyncBackupAspect;
import org.fenlario.core.aspect.CompletionSingleCallAspect;
import org.fenlario.core.aspect.SetThreadContextAspect;
import org.fenlario.header.HasThreadContextAspect;
import org.fenlario.header.core.AsyncBackup;
import org.fenlario.header.core.Completion;
import org.fenlario.header.errorcode.ErrorCode;

class PlatformServiceManager$21$1 extends Completion
{
    /**
     * Enclosing callback; its manager field is how the success body reaches the attach method.
     */
    final PlatformServiceManager$21 owner;

    PlatformServiceManager$21$1(PlatformServiceManager$21 owner, AsyncBackup backup, AsyncBackup[] backups, PlatformServiceInstanceVO vo, String jobUuid, String triggerUuid)
    {
        super(backup, backups);

        this.owner = owner;

        // The three values are fixed at construction and passed unchanged to the attach call; none
        // is checked for null here.
        this.instance = vo; this.jobUuid = jobUuid; this.triggerUuid = triggerUuid;
        HasThreadContextAspect.aspectOf().ajc$after$org_fenlario_header_HasThreadContextAspect$1$82d72a2(this);
    }

    private final PlatformServiceInstanceVO instance;

    private final String jobUuid;

    private final String triggerUuid;
    static final void success_aroundBody0(PlatformServiceManager$21$1 self)
    {
        // Plain success body, reached through closures 3 and 1; nothing is returned or reported
        // further.
        self.owner.manager.attachZCenterBackupSchedule(self.instance, self.jobUuid, self.triggerUuid);
    }

    public void success()
    {
        // woven advice: restore thread context, then run the body through the async backup aspect
        SetThreadContextAspect.aspectOf().ajc$before$org_fenlario_core_aspect_SetThreadContextAspect$2$dd2b97fc(this);
        AsyncBackupAspect.aspectOf().ajc$around$org_fenlario_core_aspect_AsyncBackupAspect$1$cecd1872(this, new PlatformServiceManager$21$1$AjcClosure3(new Object[] { this }));
    }
    static final void success_aroundBody2(PlatformServiceManager$21$1 self){
        CompletionSingleCallAspect.aspectOf().ajc$around$org_fenlario_core_aspect_CompletionSingleCallAspect$1$cecd1872(self, new PlatformServiceManager$21$1$AjcClosure1(new Object[] { self }));
    }
    static final void fail_aroundBody4(PlatformServiceManager$21$1 self, ErrorCode errorCode) {
        // Failure is swallowed here: only the instance uuid and the readable error details are
        // logged.
        PlatformServiceManager.logger.warn(String.format("failed to create ZCenter backup scheduler job for instance[uuid:%s]: %s", self.instance.getUuid(), errorCode.getReadableDetails()));
    }

    public void fail(ErrorCode errorCode)
    {
        SetThreadContextAspect.aspectOf().ajc$before$org_fenlario_core_aspect_SetThreadContextAspect$3$2310c27(this);
        // Closure 7 packs {this, errorCode}; fail_aroundBody6 then wraps fail_aroundBody4 in the
        // single-call aspect.
        AsyncBackupAspect.aspectOf().ajc$around$org_fenlario_core_aspect_AsyncBackupAspect$2$22c2a4f1(this, new PlatformServiceManager$21$1$AjcClosure7(new Object[] { this, errorCode }));
    }
    static final void fail_aroundBody6(PlatformServiceManager$21$1 self, ErrorCode errorCode){
        CompletionSingleCallAspect.aspectOf().ajc$around$org_fenlario_core_aspect_CompletionSingleCallAspect$2$4b6fbdf7(self, new PlatformServiceManager$21$1$AjcClosure5(new Object[] { self, errorCode }));
    }
}
