/*
 * Pass-through completion: whatever inventory or error arrives is forwarded unchanged to the
 * wrapped ReturnValueCompletion. Each callback runs SetThreadContextAspect, then
 * AsyncBackupAspect's around advice with AjcClosure3 or AjcClosure7, whose run calls
 * success_aroundBody2 or fail_aroundBody6. Those wrap the call in CompletionSingleCallAspect's
 * advice with AjcClosure1 or AjcClosure5, which reach the bodies that forward the result. The
 * layers share no state beyond the closure state arrays, with slot 0 holding this instance and
 * slot 1 the value.
 */
package org.fenlario.platformservice;

import org.fenlario.core.aspect.AsyncBackupAspect;
import org.fenlario.core.aspect.CompletionSingleCallAspect;
import org.fenlario.core.aspect.SetThreadContextAspect;
import org.fenlario.header.HasThreadContextAspect;
import org.fenlario.header.core.AsyncBackup;
import org.fenlario.header.core.ReturnValueCompletion;
import org.fenlario.header.errorcode.ErrorCode;
import org.fenlario.platformservice.api.PlatformServiceInstanceInventory;

class PlatformServiceManager$18 extends ReturnValueCompletion<PlatformServiceInstanceInventory> {
    /**
     * This is the raw-typed caller completion; the bodies hand it the inventory or the error
     * exactly as they received it.
     */
    private final ReturnValueCompletion completion;
    final PlatformServiceManager manager;

    /**
     * backup and backups go to the superclass, and the HasThreadContextAspect call comes after the
     * field assignments.
     */
    PlatformServiceManager$18(final PlatformServiceManager manager, final AsyncBackup backup, final AsyncBackup[] backups, final ReturnValueCompletion completion) {
        super(backup, backups);
        this.manager = manager;
        this.completion = completion;
        HasThreadContextAspect.aspectOf().ajc$after$org_fenlario_header_HasThreadContextAspect$1$82d72a2(this);
    }

    @Override
    public void success(final PlatformServiceInstanceInventory returnValue) {
        SetThreadContextAspect.aspectOf().ajc$before$org_fenlario_core_aspect_SetThreadContextAspect$4$1c333b0d(this);
        AsyncBackupAspect aspect = AsyncBackupAspect.aspectOf();
        // There are two slots so AjcClosure3 can recover both the target and the returned
        // inventory.
        Object[] state = new Object[2];
        state[0] = this;
        state[1] = returnValue;
        aspect.ajc$around$org_fenlario_core_aspect_AsyncBackupAspect$3$993caa57(this,
                new PlatformServiceManager$18$AjcClosure3(state));
    }

    @Override
    public void fail(final ErrorCode errorCode) {
        SetThreadContextAspect.aspectOf().ajc$before$org_fenlario_core_aspect_SetThreadContextAspect$5$7ca6ec36(this);
        AsyncBackupAspect aspect = AsyncBackupAspect.aspectOf();
        Object[] state = new Object[2];
        state[0] = this;
        state[1] = errorCode;
        aspect.ajc$around$org_fenlario_core_aspect_AsyncBackupAspect$4$93d2d12c(this,
                new PlatformServiceManager$18$AjcClosure7(state));
    }

    /**
     * This is the innermost success body; a null returnValue reaches the wrapped completion
     * unchanged.
     */
    static final void success_aroundBody0(PlatformServiceManager$18 self, PlatformServiceInstanceInventory returnValue) {
        self.completion.success(returnValue);
    }

    /**
     * Wraps success_aroundBody0 in CompletionSingleCallAspect's around advice, so the forward
     * happens only if that advice proceeds into AjcClosure1.
     */
    static final void success_aroundBody2(PlatformServiceManager$18 self, PlatformServiceInstanceInventory returnValue) {
        CompletionSingleCallAspect aspect = CompletionSingleCallAspect.aspectOf();
        Object[] state = new Object[2];
        state[0] = self;
        state[1] = returnValue;
        aspect.ajc$around$org_fenlario_core_aspect_CompletionSingleCallAspect$3$788c73d1(self,
                new PlatformServiceManager$18$AjcClosure1(state));
    }

    /**
     * This is the innermost failure body, which forwards the error code unchanged to the wrapped
     * completion.
     */
    static final void fail_aroundBody4(PlatformServiceManager$18 self, ErrorCode errorCode) {
        self.completion.fail(errorCode);
    }

    /**
     * This is the failure counterpart of success_aroundBody2, with AjcClosure5 leading to
     * fail_aroundBody4.
     */
    static final void fail_aroundBody6(PlatformServiceManager$18 self, ErrorCode errorCode) {
        CompletionSingleCallAspect aspect = CompletionSingleCallAspect.aspectOf();
        Object[] state = new Object[2];
        state[0] = self;
        state[1] = errorCode;
        aspect.ajc$around$org_fenlario_core_aspect_CompletionSingleCallAspect$4$67db9e5c(self,
                new PlatformServiceManager$18$AjcClosure5(state));
    }
}
