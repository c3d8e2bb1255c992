/*
 * Completion for the undeploy chain task: whichever outcome arrives, it records it on the prepared
 * APIUndeployPlatformServiceEvent, publishes that event on the manager's bus, then calls next() on
 * the SyncTaskChain. success and fail each pass through SetThreadContextAspect first, then
 * AsyncBackupAspect via AjcClosure3 or AjcClosure7, then CompletionSingleCallAspect via
 * AjcClosure1 or AjcClosure5, before reaching the body that does the work. The event and chain are
 * the same objects the enclosing $17 task created or received.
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
import org.fenlario.platformservice.api.APIUndeployPlatformServiceEvent;
import org.fenlario.platformservice.api.PlatformServiceInstanceInventory;

class PlatformServiceManager$17$1 extends ReturnValueCompletion<PlatformServiceInstanceInventory> {
    /**
     * This is the event built by the enclosing task; this completion fills in either the inventory
     * or the error before publishing it.
     */
    private final APIUndeployPlatformServiceEvent evt;
    /**
     * Both the success path and the failure path end with next() on this chain.
     */
    private final SyncTaskChain chain;
    /**
     * The enclosing task is used only to reach its manager's bus.
     */
    final PlatformServiceManager$17 task;

    PlatformServiceManager$17$1(PlatformServiceManager$17 task, AsyncBackup backup, AsyncBackup[] backups, final APIUndeployPlatformServiceEvent evt, final SyncTaskChain chain) {
        super(backup, backups);
        this.task = task;
        this.evt = evt;
        this.chain = chain;
        HasThreadContextAspect.aspectOf().ajc$after$org_fenlario_header_HasThreadContextAspect$1$82d72a2(this);
    }

    @Override
    public void success(final PlatformServiceInstanceInventory returnValue) {
        SetThreadContextAspect.aspectOf().ajc$before$org_fenlario_core_aspect_SetThreadContextAspect$4$1c333b0d(this);
        AsyncBackupAspect aspect = AsyncBackupAspect.aspectOf();
        // state[1] carries the returned inventory so AjcClosure3 can hand it to
        // success_aroundBody2.
        Object[] state = new Object[2];
        state[0] = this;
        state[1] = returnValue;
        aspect.ajc$around$org_fenlario_core_aspect_AsyncBackupAspect$3$993caa57(this,
                new PlatformServiceManager$17$1$AjcClosure3(state));
    }

    @Override
    public void fail(final ErrorCode errorCode) {
        SetThreadContextAspect.aspectOf().ajc$before$org_fenlario_core_aspect_SetThreadContextAspect$5$7ca6ec36(this);
        AsyncBackupAspect aspect = AsyncBackupAspect.aspectOf();
        Object[] state = new Object[2];
        state[0] = this;
        state[1] = errorCode;
        aspect.ajc$around$org_fenlario_core_aspect_AsyncBackupAspect$4$93d2d12c(this,
                new PlatformServiceManager$17$1$AjcClosure7(state));
    }

    /**
     * The inventory is set before publish so the published event carries it, and next() comes only
     * after the event has been published. A null returnValue is passed to setInventory as it is.
     */
    static final void success_aroundBody0(PlatformServiceManager$17$1 self, PlatformServiceInstanceInventory returnValue) {
        self.evt.setInventory(returnValue);
        self.task.manager.bus.publish(self.evt);
        self.chain.next();
    }

    /**
     * Wraps success_aroundBody0 in CompletionSingleCallAspect's around advice through AjcClosure1,
     * which unpacks self and the inventory; the body runs only if that advice proceeds.
     */
    static final void success_aroundBody2(PlatformServiceManager$17$1 self, PlatformServiceInstanceInventory returnValue) {
        CompletionSingleCallAspect aspect = CompletionSingleCallAspect.aspectOf();
        Object[] state = new Object[2];
        state[0] = self;
        state[1] = returnValue;
        aspect.ajc$around$org_fenlario_core_aspect_CompletionSingleCallAspect$3$788c73d1(self,
                new PlatformServiceManager$17$1$AjcClosure1(state));
    }

    /**
     * This is the failure mirror of success_aroundBody0: the error code is set on the event
     * instead of the inventory, followed by the same publish-then-next order.
     */
    static final void fail_aroundBody4(PlatformServiceManager$17$1 self, ErrorCode errorCode) {
        self.evt.setError(errorCode);
        self.task.manager.bus.publish(self.evt);
        self.chain.next();
    }

    /**
     * The same layering is used for failure, with AjcClosure5 carrying the error code to
     * fail_aroundBody4.
     */
    static final void fail_aroundBody6(PlatformServiceManager$17$1 self, ErrorCode errorCode) {
        CompletionSingleCallAspect aspect = CompletionSingleCallAspect.aspectOf();
        Object[] state = new Object[2];
        state[0] = self;
        state[1] = errorCode;
        aspect.ajc$around$org_fenlario_core_aspect_CompletionSingleCallAspect$4$67db9e5c(self,
                new PlatformServiceManager$17$1$AjcClosure5(state));
    }
}
