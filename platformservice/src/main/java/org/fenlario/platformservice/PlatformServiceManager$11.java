/*
 * Completion for the SSH wait. On success the call gets thread-context before advice, then runs
 * through the async-backup closure into success_aroundBody2. That body applies the single-call
 * guard, whose closure finally runs success_aroundBody0. On failure, fail_aroundBody6 puts the
 * same guard around fail_aroundBody4. The static bodies read every captured value through the
 * instance passed to them.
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
import org.fenlario.header.vm.VmInstanceInventory;

/**
 * Completion for the SSH wait of a deploy. Success passes the same values plus managementIp to
 * submitInstallAndHealthCheckWorker (access$18). Failure marks the instance failed at step WaitSsh.
 */
class PlatformServiceManager$11 extends Completion {
    /**
     * Used only to reach the manager's access methods for the install stage and the failure
     * cleanup.
     */
    final PlatformServiceManager manager;
    private final String instanceUuid;
    private final VmInstanceInventory vm;
    private final String managementIp;
    private final String language;
    private final String mnUsername;
    private final String mnPassword;
    /**
     * The deploy's outer completion; neither path here completes it directly, both hand it on.
     */
    private final ReturnValueCompletion completion;

    PlatformServiceManager$11(PlatformServiceManager manager, AsyncBackup parent, AsyncBackup[] backups, String instanceUuid, VmInstanceInventory vm, String managementIp, String language, String mnUsername, String mnPassword, ReturnValueCompletion completion) {
        super(parent, backups);
        this.manager = manager;
        this.instanceUuid = instanceUuid;
        this.vm = vm;
        this.managementIp = managementIp;
        this.language = language;
        this.mnUsername = mnUsername;
        this.mnPassword = mnPassword;
        this.completion = completion;
        // The thread-context after advice runs only once every field is assigned, so it sees a
        // fully built completion.
        HasThreadContextAspect.aspectOf().ajc$after$org_fenlario_header_HasThreadContextAspect$1$82d72a2(this);
    }

    @Override
    public void success() {
        // The before advice runs first; the success body itself runs only if the async-backup
        // advice proceeds into AjcClosure3.
        SetThreadContextAspect.aspectOf().ajc$before$org_fenlario_core_aspect_SetThreadContextAspect$2$dd2b97fc(this);
        Object[] args = new Object[]{this};
        AsyncBackupAspect.aspectOf().ajc$around$org_fenlario_core_aspect_AsyncBackupAspect$1$cecd1872(this,
                new PlatformServiceManager$11$AjcClosure3(args));
    }

    @Override
    public void fail(ErrorCode errorCode) {
        SetThreadContextAspect.aspectOf().ajc$before$org_fenlario_core_aspect_SetThreadContextAspect$3$2310c27(this);
        Object[] args = new Object[]{this, errorCode};
        AsyncBackupAspect.aspectOf().ajc$around$org_fenlario_core_aspect_AsyncBackupAspect$2$22c2a4f1(this,
                new PlatformServiceManager$11$AjcClosure7(args));
    }

    /**
     * The innermost success body forwards all captured values unchanged, along with the outer
     * completion, so the install and health check stage finishes the deploy.
     */
    static final void success_aroundBody0(PlatformServiceManager$11 ajc$this) {
        PlatformServiceManager.access$18(ajc$this.manager, ajc$this.instanceUuid, ajc$this.vm, ajc$this.managementIp,
                ajc$this.language, ajc$this.mnUsername, ajc$this.mnPassword, ajc$this.completion);
    }

    // guards the completion against being called more than once
    static final void success_aroundBody2(PlatformServiceManager$11 ajc$this) {
        // The array layout must match what AjcClosure1 reads, with this completion at index 0.
        Object[] args = new Object[]{ajc$this};
        CompletionSingleCallAspect.aspectOf().ajc$around$org_fenlario_core_aspect_CompletionSingleCallAspect$1$cecd1872(ajc$this,
                new PlatformServiceManager$11$AjcClosure1(args));
    }

    /**
     * The outer completion is handed to markDeployFailedAndCleanup (access$19) rather than failed
     * here, so reporting the error is left to that method.
     */
    static final void fail_aroundBody4(PlatformServiceManager$11 ajc$this, ErrorCode errorCode) {
        // The step name WaitSsh goes with the error so the failure is recorded against the
        // SSH-wait stage.
        PlatformServiceManager.access$19(ajc$this.manager, ajc$this.instanceUuid, "WaitSsh", errorCode, ajc$this.completion);
    }

    /**
     * Failure counterpart of success_aroundBody2; the ErrorCode is packed at index 1 because
     * AjcClosure5 reads it from state[1].
     */
    static final void fail_aroundBody6(PlatformServiceManager$11 ajc$this, ErrorCode code) {
        Object[] args = new Object[]{ajc$this, code};
        CompletionSingleCallAspect.aspectOf().ajc$around$org_fenlario_core_aspect_CompletionSingleCallAspect$2$4b6fbdf7(ajc$this,
                new PlatformServiceManager$11$AjcClosure5(args));
    }
}
