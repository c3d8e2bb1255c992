/*
 * Forwards the outcome of one install and health check to the caller's completion and then
 * releases the task chain. A fail call gets thread-context before advice, then runs through the
 * async-backup closure AjcClosure7 into fail_aroundBody6. That method applies the single-call
 * guard, whose closure runs fail_aroundBody4. Success is layered the same way, with
 * success_aroundBody2 applying the guard and success_aroundBody0 doing the work.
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
import org.fenlario.platformservice.api.PlatformServiceInstanceInventory;

/**
 * Result callback for one install and health check queued under the instance's sync signature. Both paths must
 * call chain.next, or later tasks with the same signature never start.
 */
class PlatformServiceManager$12$1 extends ReturnValueCompletion<PlatformServiceInstanceInventory> {
    final PlatformServiceManager$12 task;
    /**
     * The completion the task was queued with; each outcome is reported to it unchanged.
     */
    private final ReturnValueCompletion completion;
    /**
     * The chain that ran the task; each body calls next on it after reporting.
     */
    private final SyncTaskChain chain;

    PlatformServiceManager$12$1(PlatformServiceManager$12 task, AsyncBackup parent, AsyncBackup[] backups, ReturnValueCompletion completion, SyncTaskChain chain) {
        super(parent, backups);
        this.task = task;
        this.completion = completion;
        this.chain = chain;
        HasThreadContextAspect.aspectOf().ajc$after$org_fenlario_header_HasThreadContextAspect$1$82d72a2(this);
    }

    @Override
    public void success(PlatformServiceInstanceInventory returnValue) {
        SetThreadContextAspect.aspectOf().ajc$before$org_fenlario_core_aspect_SetThreadContextAspect$4$1c333b0d(this);
        Object[] args = new Object[]{this, returnValue};
        AsyncBackupAspect.aspectOf().ajc$around$org_fenlario_core_aspect_AsyncBackupAspect$3$993caa57(this,
                new PlatformServiceManager$12$1$AjcClosure3(args));
    }

    @Override
    public void fail(ErrorCode errorCode) {
        SetThreadContextAspect.aspectOf().ajc$before$org_fenlario_core_aspect_SetThreadContextAspect$5$7ca6ec36(this);
        Object[] args = new Object[]{this, errorCode};
        AsyncBackupAspect.aspectOf().ajc$around$org_fenlario_core_aspect_AsyncBackupAspect$4$93d2d12c(this,
                new PlatformServiceManager$12$1$AjcClosure7(args));
    }

    static final void success_aroundBody0(PlatformServiceManager$12$1 ajc$this,
            PlatformServiceInstanceInventory returnValue) {
        // The outer completion is told before chain.next, so the next task under the same
        // signature is started only after the result is handed over.
        ajc$this.completion.success(returnValue);
        ajc$this.chain.next();
    }

    /**
     * The success inventory is packed at index 1 to match what AjcClosure1 reads back from
     * state[1].
     */
    static final void success_aroundBody2(PlatformServiceManager$12$1 ajc$this, PlatformServiceInstanceInventory inventory) {
        Object[] args = new Object[]{ajc$this, inventory};
        CompletionSingleCallAspect.aspectOf().ajc$around$org_fenlario_core_aspect_CompletionSingleCallAspect$3$788c73d1(ajc$this,
                new PlatformServiceManager$12$1$AjcClosure1(args));
    }

    static final void fail_aroundBody4(PlatformServiceManager$12$1 ajc$this, ErrorCode errorCode) {
        // The failure path keeps the same order: the error is passed through unchanged, then the
        // chain is advanced.
        ajc$this.completion.fail(errorCode);
        ajc$this.chain.next();
    }

    static final void fail_aroundBody6(PlatformServiceManager$12$1 ajc$this, ErrorCode code) {
        // The array layout {this, code} is what AjcClosure5 unpacks.
        Object[] args = new Object[]{ajc$this, code};
        CompletionSingleCallAspect.aspectOf().ajc$around$org_fenlario_core_aspect_CompletionSingleCallAspect$4$67db9e5c(ajc$this,
                new PlatformServiceManager$12$1$AjcClosure5(args));
    }
}
