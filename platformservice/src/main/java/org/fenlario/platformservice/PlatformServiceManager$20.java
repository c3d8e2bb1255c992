/*
 * Waits for a backup-schedule cleanup step, then removes the undeployed instance record and
 * reports the result as an inventory. Both outcomes end the same way: doRemoveUndeployed runs on
 * vo and the outer completion succeeds with its inventory, so a cleanup failure is logged rather
 * than passed on. Each public entry runs thread-context advice, then the async backup aspect. That
 * aspect proceeds through a closure into the single-call aspect layer and finally into the plain
 * body.
 */
package org.fenlario.platformservice;

import org.fenlario.core.aspect.AsyncBackupAspect;
import org.fenlario.core.aspect.CompletionSingleCallAspect;
import org.fenlario.core.aspect.SetThreadContextAspect;
import org.fenlario.header.HasThreadContextAspect;
import org.fenlario.header.core.AsyncBackup;
import org.fenlario.header.core.Completion;
import org.fenlario.header.core.ReturnValueCompletion;
import org.fenlario.header.errorcode.ErrorCode;
import org.fenlario.platformservice.api.PlatformServiceInstanceInventory;

class PlatformServiceManager$20 extends Completion
{
    final PlatformServiceManager manager;

    PlatformServiceManager$20(PlatformServiceManager manager, AsyncBackup backup, AsyncBackup[] backups, ReturnValueCompletion completion, PlatformServiceInstanceVO vo)
    {
        super(backup, backups);

        this.manager = manager;

        // vo is the record captured at construction; it is not reloaded before removal.
        this.completion = completion; this.vo = vo;
        HasThreadContextAspect.aspectOf().ajc$after$org_fenlario_header_HasThreadContextAspect$1$82d72a2(this);
    }

    private final ReturnValueCompletion completion;

    private final PlatformServiceInstanceVO vo;
    static final void success_aroundBody0(PlatformServiceManager$20 self)
    {
        // Plain success body, reached through closures 3 and 1.
        PlatformServiceInstanceInventory inv = self.manager.doRemoveUndeployed(self.vo);
        self.completion.success(inv);
    }

    public void success()
    {
        // woven advice: restore thread context, then run the body through the async backup aspect
        SetThreadContextAspect.aspectOf().ajc$before$org_fenlario_core_aspect_SetThreadContextAspect$2$dd2b97fc(this);
        // Closure 3 holds only {this}, because success carries no value.
        AsyncBackupAspect.aspectOf().ajc$around$org_fenlario_core_aspect_AsyncBackupAspect$1$cecd1872(this, new PlatformServiceManager$20$AjcClosure3(new Object[] { this }));
    }
    static final void success_aroundBody2(PlatformServiceManager$20 self){
        CompletionSingleCallAspect.aspectOf().ajc$around$org_fenlario_core_aspect_CompletionSingleCallAspect$1$cecd1872(self, new PlatformServiceManager$20$AjcClosure1(new Object[] { self }));
    }

    static final void fail_aroundBody4(PlatformServiceManager$20 self, ErrorCode errorCode)
    {
        // Cleanup failure is non-fatal: log the instance uuid and the readable details, then
        // continue exactly as on success.
        PlatformServiceManager.logger.warn(String.format("failed to cleanup ZCenter backup schedule for instance[uuid:%s] before marking undeployed: %s", self.vo.getUuid(), errorCode.getReadableDetails()));

        PlatformServiceInstanceInventory inv = self.manager.doRemoveUndeployed(self.vo);
        // The outer completion reports success even here, so callers can tell that the cleanup
        // failed only from the log.
        self.completion.success(inv);
    }

    public void fail(ErrorCode errorCode)
    {
        SetThreadContextAspect.aspectOf().ajc$before$org_fenlario_core_aspect_SetThreadContextAspect$3$2310c27(this);
        // Closure 7 packs {this, errorCode}; fail_aroundBody6 then wraps fail_aroundBody4 in the
        // single-call aspect.
        AsyncBackupAspect.aspectOf().ajc$around$org_fenlario_core_aspect_AsyncBackupAspect$2$22c2a4f1(this, new PlatformServiceManager$20$AjcClosure7(new Object[] { this, errorCode }));
    }
    static final void fail_aroundBody6(PlatformServiceManager$20 self, ErrorCode errorCode){
        CompletionSingleCallAspect.aspectOf().ajc$around$org_fenlario_core_aspect_CompletionSingleCallAspect$2$4b6fbdf7(self, new PlatformServiceManager$20$AjcClosure5(new Object[] { self, errorCode }));
    }
}
