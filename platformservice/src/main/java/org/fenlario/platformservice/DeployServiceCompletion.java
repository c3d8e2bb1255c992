/*
 * Deploy completion whose success and fail each pass through a fixed order: a thread-context
 * before call, then AsyncBackupAspect around advice holding a single-call closure, whose run
 * enters CompletionSingleCallAspect around advice holding a body closure, whose run executes the
 * body. Both bodies fill the deploy event, publish it on the task's manager bus and advance the
 * chain. The task, event and chain are set once in the constructor and shared by both paths.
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
import org.fenlario.platformservice.api.APIDeployPlatformServiceEvent;
import org.fenlario.platformservice.api.PlatformServiceInstanceInventory;

class DeployServiceCompletion extends ReturnValueCompletion<PlatformServiceInstanceInventory> {

    /**
     * Held only for its manager, whose bus carries the published event.
     */
    final DeployServiceTask task;
    private final APIDeployPlatformServiceEvent evt;
    private final SyncTaskChain chain;


    DeployServiceCompletion(DeployServiceTask task, AsyncBackup backup, AsyncBackup[] backups,
                            APIDeployPlatformServiceEvent event, SyncTaskChain chain) {
        super(backup, backups);
        this.task = task;
        this.evt = event;
        this.chain = chain;
        // Runs after the fields are assigned, so the HasThreadContextAspect after advice sees a
        // fully built completion.
        HasThreadContextAspect.aspectOf().ajc$after$org_fenlario_header_HasThreadContextAspect$1$82d72a2(this);
    }


    // thread context is set first, then async backup wraps the single-call guard around the body
    @Override
    public void success(final PlatformServiceInstanceInventory returnValue) {
        SetThreadContextAspect.aspectOf().ajc$before$org_fenlario_core_aspect_SetThreadContextAspect$4$1c333b0d(this);
        Object[] args = new Object[]{this, returnValue};
        // The array of this and the return value becomes the closure's state; if the around advice
        // never proceeds, no body runs and nothing is published.
        AsyncBackupAspect.aspectOf().ajc$around$org_fenlario_core_aspect_AsyncBackupAspect$3$993caa57(this,
                new DeployServiceCompletionSuccessSingleCallClosure(args));
    }

    @Override
    public void fail(ErrorCode errorCode) {
        SetThreadContextAspect.aspectOf().ajc$before$org_fenlario_core_aspect_SetThreadContextAspect$5$7ca6ec36(this);
        Object[] args = new Object[]{this, errorCode};
        // Mirrors success, with the error code in slot 1 and the fail closures.
        AsyncBackupAspect.aspectOf().ajc$around$org_fenlario_core_aspect_AsyncBackupAspect$4$93d2d12c(this,
                new DeployServiceCompletionFailSingleCallClosure(args));
    }

    static final void successBody(DeployServiceCompletion completion, PlatformServiceInstanceInventory returnValue) {
        completion.evt.setInventory(returnValue);
        completion.task.manager.bus.publish(completion.evt);
        // Both bodies end with chain.next, so the chain moves on whatever the outcome.
        completion.chain.next();
    }

    /**
     * Reached from the success single-call closure; it wraps the body in
     * CompletionSingleCallAspect's around advice using the same two-value array.
     */
    static final void successSingleCall(DeployServiceCompletion completion, PlatformServiceInstanceInventory returnValue) {
        Object[] args = new Object[]{completion, returnValue};
        CompletionSingleCallAspect.aspectOf().ajc$around$org_fenlario_core_aspect_CompletionSingleCallAspect$3$788c73d1(completion,
                new DeployServiceCompletionSuccessBodyClosure(args));
    }

    static final void failBody(DeployServiceCompletion completion, ErrorCode errorCode) {
        completion.evt.setError(errorCode);
        completion.task.manager.bus.publish(completion.evt);
        completion.chain.next();
    }

    static final void failSingleCall(DeployServiceCompletion completion, ErrorCode errorCode) {
        Object[] args = new Object[]{completion, errorCode};
        CompletionSingleCallAspect.aspectOf().ajc$around$org_fenlario_core_aspect_CompletionSingleCallAspect$4$67db9e5c(completion,
                new DeployServiceCompletionFailBodyClosure(args));
    }
}
