/*
 * Completes a health-check task. Whichever way the check ends, it fills the
 * APICheckPlatformServiceHealthEvent, publishes it on the manager's bus and then calls
 * chain.next(); success stores the returned inventory on the event and fail stores the error. Each
 * entry point sets thread context, then passes through AsyncBackupAspect around advice and
 * CompletionSingleCallAspect around advice, each with its own closure, before the plain body runs.
 */
package org.fenlario.platformservice;

import org.fenlario.core.aspect.AsyncBackupAspect;
import org.fenlario.core.aspect.CompletionSingleCallAspect;
import org.fenlario.core.aspect.SetThreadContextAspect;
import org.fenlario.core.thread.SyncTaskChain;
import org.fenlario.header.HasThreadContextAspect;
import org.fenlario.header.core.AsyncBackup;
import org.fenlario.header.core.ReturnValueCompletion;
import org.fenlario.header.errorcode.ErrorCode;
import org.fenlario.platformservice.api.APICheckPlatformServiceHealthEvent;
import org.fenlario.platformservice.api.PlatformServiceInstanceInventory;

class PlatformServiceManager$15$1 extends ReturnValueCompletion<PlatformServiceInstanceInventory> {
    final PlatformServiceManager$15 task;

    /**
     * The creating task passes its chain as backup, so backup and chain are the same object here.
     */
    PlatformServiceManager$15$1(PlatformServiceManager$15 task, AsyncBackup backup, AsyncBackup[] backups, APICheckPlatformServiceHealthEvent evt, SyncTaskChain chain) {
        super(backup, backups);
        this.task = task;
        this.evt = evt;
        this.chain = chain;
        HasThreadContextAspect.aspectOf().ajc$after$org_fenlario_header_HasThreadContextAspect$1$82d72a2(this);
    }

    /**
     * The task creates this event with the API message id; this completion only fills it in and
     * publishes it.
     */
    private final APICheckPlatformServiceHealthEvent evt;

    private final SyncTaskChain chain;

    @Override
    public void success(PlatformServiceInstanceInventory returnValue) {
        SetThreadContextAspect.aspectOf().ajc$before$org_fenlario_core_aspect_SetThreadContextAspect$4$1c333b0d(this);
        AsyncBackupAspect aspect = AsyncBackupAspect.aspectOf();
        Object[] args = new Object[2];
        args[0] = this;
        args[1] = returnValue;
        // Closure 3 leads to success_aroundBody2 rather than straight to the body, so the
        // single-call advice runs inside the backup advice.
        aspect.ajc$around$org_fenlario_core_aspect_AsyncBackupAspect$3$993caa57(this, new PlatformServiceManager$15$1$AjcClosure3(args));
    }

    @Override
    public void fail(ErrorCode errorCode) {
        SetThreadContextAspect.aspectOf().ajc$before$org_fenlario_core_aspect_SetThreadContextAspect$5$7ca6ec36(this);
        AsyncBackupAspect aspect = AsyncBackupAspect.aspectOf();
        Object[] args = new Object[2];
        args[0] = this;
        args[1] = errorCode;
        aspect.ajc$around$org_fenlario_core_aspect_AsyncBackupAspect$4$93d2d12c(this, new PlatformServiceManager$15$1$AjcClosure7(args));
    }

    static final void success_aroundBody0(PlatformServiceManager$15$1 completion, PlatformServiceInstanceInventory returnValue) {
        completion.evt.setInventory(returnValue);
        // The event is published before chain.next(), so the reply is already out before this task
        // hands the chain on.
        completion.task.manager.bus.publish(completion.evt);
        completion.chain.next();
    }

    static final void success_aroundBody2(PlatformServiceManager$15$1 completion, PlatformServiceInstanceInventory inventory) {
        CompletionSingleCallAspect aspect = CompletionSingleCallAspect.aspectOf();
        Object[] args = new Object[2];
        args[0] = completion;
        args[1] = inventory;
        // This is the inner layer: CompletionSingleCallAspect around advice holds closure 1, and
        // closure 1 is the only caller of success_aroundBody0.
        aspect.ajc$around$org_fenlario_core_aspect_CompletionSingleCallAspect$3$788c73d1(completion, new PlatformServiceManager$15$1$AjcClosure1(args));
    }

    static final void fail_aroundBody4(PlatformServiceManager$15$1 completion, ErrorCode errorCode) {
        // Same order as success: the error is set on the event instead of an inventory, then the
        // event is published and the chain advanced.
        completion.evt.setError(errorCode);
        completion.task.manager.bus.publish(completion.evt);
        completion.chain.next();
    }

    static final void fail_aroundBody6(PlatformServiceManager$15$1 completion, ErrorCode code) {
        CompletionSingleCallAspect aspect = CompletionSingleCallAspect.aspectOf();
        Object[] args = new Object[2];
        args[0] = completion;
        args[1] = code;
        // Closure 5 is the only caller of fail_aroundBody4, so the failure event is published only
        // if this advice proceeds.
        aspect.ajc$around$org_fenlario_core_aspect_CompletionSingleCallAspect$4$67db9e5c(completion, new PlatformServiceManager$15$1$AjcClosure5(args));
    }
}
