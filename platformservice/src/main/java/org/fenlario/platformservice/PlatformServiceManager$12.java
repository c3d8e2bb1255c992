/*
 * Chain task that starts the install and health check for one service instance, queued on the task
 * chain under a signature built from the instance UUID. run gets thread-context before advice,
 * then runs through the async-backup closure AjcClosure3 into run_aroundBody2. That method wraps
 * run_aroundBody0 in the log-safe advice. run_aroundBody0 calls the install worker with the
 * captured values and a callback that reports the result and releases the chain.
 */
package org.fenlario.platformservice;

import org.fenlario.core.aspect.AsyncBackupAspect;
import org.fenlario.core.aspect.LogSafeAspect;
import org.fenlario.core.aspect.SetThreadContextAspect;
import org.fenlario.core.thread.ChainTask;
import org.fenlario.core.thread.SyncTaskChain;
import org.fenlario.header.HasThreadContextAspect;
import org.fenlario.header.PassMaskWordsAspect;
import org.fenlario.header.core.AsyncBackup;
import org.fenlario.header.core.ReturnValueCompletion;
import org.fenlario.header.vm.VmInstanceInventory;

/**
 * Queued install and health check for one service instance, run on a task chain.
 */
class PlatformServiceManager$12 extends ChainTask {
    final PlatformServiceManager manager;
    private final String instanceUuid;
    private final VmInstanceInventory vm;
    private final String managementIp;
    private final String language;
    private final String mnUsername;
    private final String mnPassword;
    /**
     * Not completed by this task; it is handed to the callback, which reports to it.
     */
    private final ReturnValueCompletion completion;

    PlatformServiceManager$12(PlatformServiceManager manager, AsyncBackup parent, AsyncBackup[] backups, String instanceUuid, VmInstanceInventory vm, String managementIp, String language, String mnUsername, String mnPassword, ReturnValueCompletion completion) {
        super(parent, backups);
        this.manager = manager;
        this.instanceUuid = instanceUuid;
        this.vm = vm;
        this.managementIp = managementIp;
        this.language = language;
        this.mnUsername = mnUsername;
        this.mnPassword = mnPassword;
        this.completion = completion;
        // The try/finally makes the mask-words after advice run even if the thread-context after
        // advice throws.
        try {
            HasThreadContextAspect.aspectOf().ajc$after$org_fenlario_header_HasThreadContextAspect$1$82d72a2(this);
        } finally {
            PassMaskWordsAspect.aspectOf().ajc$after$org_fenlario_header_PassMaskWordsAspect$1$a7cdb9ae(this);
        }
    }

    public String getSyncSignature() {
        // The signature is per instance: for UUID u1 it is
        // platform-service-install-health-check-u1, so tasks for the same instance share it.
        return String.format("platform-service-install-health-check-%s", instanceUuid);
    }

    public void run(SyncTaskChain chain) {
        SetThreadContextAspect.aspectOf().ajc$before$org_fenlario_core_aspect_SetThreadContextAspect$11$69ec0bb3(this);
        Object[] args = new Object[]{this, chain};
        AsyncBackupAspect.aspectOf().ajc$around$org_fenlario_core_aspect_AsyncBackupAspect$12$6ac14efd(this,
                new PlatformServiceManager$12$AjcClosure3(args));
    }

    public String getName() {
        // Unlike the signature, the name is the same for every instance.
        return "platform-service-install-health-check";
    }

    static final void run_aroundBody0(PlatformServiceManager$12 ajc$this, SyncTaskChain chain) {
        // The callback gets the task's completion as its async-backup parent and the chain as its
        // only backup. It also receives the same completion to report to and the chain to release.
        PlatformServiceManager.access$20(ajc$this.manager, ajc$this.instanceUuid, ajc$this.vm, ajc$this.managementIp,
                ajc$this.language, ajc$this.mnUsername, ajc$this.mnPassword,
                new PlatformServiceManager$12$1(ajc$this, ajc$this.completion, new AsyncBackup[]{chain},
                        ajc$this.completion, chain));
    }

    // wraps the task body so that failures are logged safely
    static final void run_aroundBody2(PlatformServiceManager$12 ajc$this, SyncTaskChain chain) {
        // The array layout {task, chain} is what AjcClosure1 unpacks.
        Object[] args = new Object[]{ajc$this, chain};
        LogSafeAspect.aspectOf().ajc$around$org_fenlario_core_aspect_LogSafeAspect$1$bd747a33(ajc$this,
                new PlatformServiceManager$12$AjcClosure1(args));
    }
}
