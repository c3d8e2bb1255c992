/*
 * Completion that either continues or abandons backup scheduler cleanup for one instance. success
 * and fail each run the thread-context before advice, then two nested around advices.
 * AsyncBackupAspect receives AjcClosure3 or AjcClosure7, whose bodies wrap AjcClosure1 or
 * AjcClosure5 in CompletionSingleCallAspect advice. On success the innermost body calls access$31
 * with the manager, the instance and trigger UUIDs and the caller's completion. On failure it logs
 * a cleanup warning and fails that completion with the same error.
 */
package org.fenlario.platformservice;

import org.fenlario.core.aspect.AsyncBackupAspect;
import org.fenlario.core.aspect.CompletionSingleCallAspect;
import org.fenlario.core.aspect.SetThreadContextAspect;
import org.fenlario.header.HasThreadContextAspect;
import org.fenlario.header.core.AsyncBackup;
import org.fenlario.header.core.Completion;
import org.fenlario.header.errorcode.ErrorCode;

class PlatformServiceManager$25 extends Completion
{

    PlatformServiceManager$25(PlatformServiceManager platformServiceManager, AsyncBackup asyncBackup, AsyncBackup asyncBackups[], String instanceUuid, String triggerUuid, Completion completion)
    {
        super(asyncBackup, asyncBackups);
        manager = platformServiceManager;
        this.instanceUuid = instanceUuid;
        this.triggerUuid = triggerUuid;
        this.completion = completion;
        // Placed after the four assignments so the after advice gets a fully built completion.
        HasThreadContextAspect.aspectOf().ajc$after$org_fenlario_header_HasThreadContextAspect$1$82d72a2(this);
    }

    public void success()
    {
        SetThreadContextAspect.aspectOf().ajc$before$org_fenlario_core_aspect_SetThreadContextAspect$2$dd2b97fc(this);
        AsyncBackupAspect.aspectOf().ajc$around$org_fenlario_core_aspect_AsyncBackupAspect$1$cecd1872(this, new PlatformServiceManager$25$AjcClosure3(new Object[] {
            this
        }));
    }

    public void fail(ErrorCode errorCode)
    {
        SetThreadContextAspect.aspectOf().ajc$before$org_fenlario_core_aspect_SetThreadContextAspect$3$2310c27(this);
        AsyncBackupAspect.aspectOf().ajc$around$org_fenlario_core_aspect_AsyncBackupAspect$2$22c2a4f1(this, new PlatformServiceManager$25$AjcClosure7(new Object[] {
            this, errorCode
        }));
    }

    static final void success_aroundBody0(PlatformServiceManager$25 self)
    {
        // The caller's completion is passed on unchanged, so its outcome is left to access$31
        // rather than signalled here.
        PlatformServiceManager.access$31(self.manager, self.instanceUuid, self.triggerUuid, (self.completion));
    }

    static final void success_aroundBody2(PlatformServiceManager$25 self)
    {
        CompletionSingleCallAspect.aspectOf().ajc$around$org_fenlario_core_aspect_CompletionSingleCallAspect$1$cecd1872(self, new PlatformServiceManager$25$AjcClosure1(new Object[] {
            self
        }));
    }

    static final void fail_aroundBody4(PlatformServiceManager$25 self, ErrorCode errorCode)
    {
        // The warning is written before forwarding, so it is logged even if completion.fail
        // throws.
        PlatformServiceManager.logger.warn(String.format("failed to cleanup ZCenter backup scheduler jobs for instance[uuid:%s]: %s", self.instanceUuid, errorCode.getReadableDetails()));
        self.completion.fail(errorCode);
    }

    static final void fail_aroundBody6(PlatformServiceManager$25 self, ErrorCode errorCode)
    {
        CompletionSingleCallAspect.aspectOf().ajc$around$org_fenlario_core_aspect_CompletionSingleCallAspect$2$4b6fbdf7(self, new PlatformServiceManager$25$AjcClosure5(new Object[] {
            self, errorCode
        }));
    }

    final PlatformServiceManager manager;
    private final String instanceUuid;
    private final String triggerUuid;
    private final Completion completion;
}
