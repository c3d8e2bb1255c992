/*
 * Bridges a completion to a FlowTrigger: success moves the trigger on with next(), and fail passes
 * the error code to trigger.fail. Each public entry point first runs SetThreadContextAspect
 * before-advice, then wraps its body in AsyncBackupAspect around advice. The closure for that
 * advice reaches a second layer of CompletionSingleCallAspect around advice, and only then does
 * the plain body run. The failure path therefore runs fail, closure 7, fail_aroundBody6, closure 5
 * and finally fail_aroundBody4.
 */
package org.fenlario.platformservice;

import org.fenlario.core.aspect.AsyncBackupAspect;
import org.fenlario.core.aspect.CompletionSingleCallAspect;
import org.fenlario.core.aspect.SetThreadContextAspect;
import org.fenlario.header.HasThreadContextAspect;
import org.fenlario.header.core.AsyncBackup;
import org.fenlario.header.core.Completion;
import org.fenlario.header.core.workflow.FlowTrigger;
import org.fenlario.header.errorcode.ErrorCode;

class PlatformServiceManager$13 extends Completion {
    final PlatformServiceManager manager;

    PlatformServiceManager$13(PlatformServiceManager manager, AsyncBackup backup, AsyncBackup[] backups, FlowTrigger trigger) {
        super(backup, backups);
        this.manager = manager;
        this.trigger = trigger;
        // HasThreadContextAspect after-advice runs as the last constructor step, once manager and
        // trigger are both assigned.
        HasThreadContextAspect.aspectOf().ajc$after$org_fenlario_header_HasThreadContextAspect$1$82d72a2(this);
    }

    private final FlowTrigger trigger;

    @Override
    public void success() {
        SetThreadContextAspect.aspectOf().ajc$before$org_fenlario_core_aspect_SetThreadContextAspect$2$dd2b97fc(this);
        AsyncBackupAspect aspect = AsyncBackupAspect.aspectOf();
        Object[] args = new Object[1];
        args[0] = this;
        // args[0] holds this, and the closure reads it back as the completion to pass inward.
        aspect.ajc$around$org_fenlario_core_aspect_AsyncBackupAspect$1$cecd1872(this, new PlatformServiceManager$13$AjcClosure3(args));
    }

    @Override
    public void fail(ErrorCode errorCode) {
        SetThreadContextAspect.aspectOf().ajc$before$org_fenlario_core_aspect_SetThreadContextAspect$3$2310c27(this);
        AsyncBackupAspect aspect = AsyncBackupAspect.aspectOf();
        Object[] args = new Object[2];
        args[0] = this;
        args[1] = errorCode;
        // The closure built here reads this from args[0] and errorCode from args[1] and calls
        // fail_aroundBody6.
        aspect.ajc$around$org_fenlario_core_aspect_AsyncBackupAspect$2$22c2a4f1(this, new PlatformServiceManager$13$AjcClosure7(args));
    }

    static final void success_aroundBody0(PlatformServiceManager$13 completion) {
        // This is the plain success body: it advances the flow to its next step.
        completion.trigger.next();
    }

    static final void success_aroundBody2(PlatformServiceManager$13 completion) {
        CompletionSingleCallAspect aspect = CompletionSingleCallAspect.aspectOf();
        Object[] args = new Object[1];
        args[0] = completion;
        // This is the inner layer: CompletionSingleCallAspect around advice holds closure 1, so
        // the success body runs only through that closure.
        aspect.ajc$around$org_fenlario_core_aspect_CompletionSingleCallAspect$1$cecd1872(completion, new PlatformServiceManager$13$AjcClosure1(args));
    }

    static final void fail_aroundBody4(PlatformServiceManager$13 completion, ErrorCode errorCode) {
        completion.trigger.fail(errorCode);
    }

    static final void fail_aroundBody6(PlatformServiceManager$13 completion, ErrorCode code) {
        CompletionSingleCallAspect aspect = CompletionSingleCallAspect.aspectOf();
        Object[] args = new Object[2];
        args[0] = completion;
        args[1] = code;
        // Same inner layer for failure: closure 5 is the only caller of fail_aroundBody4, so
        // trigger.fail runs only if this advice proceeds through it.
        aspect.ajc$around$org_fenlario_core_aspect_CompletionSingleCallAspect$2$4b6fbdf7(completion, new PlatformServiceManager$13$AjcClosure5(args));
    }
}
