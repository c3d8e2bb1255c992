/*
 * Forwards the inventory result of a follow-up step, or its error, to the completion held from the
 * reply callback. Each public entry first makes the thread-context call, then runs inside the
 * async backup aspect. On failure that aspect proceeds into fail_aroundBody6, which goes through
 * the completion single-call aspect before fail_aroundBody4 calls completion.fail. success follows
 * the same layering with its own closures.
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

class PlatformServiceManager$19$1 extends ReturnValueCompletion<PlatformServiceInstanceInventory> {
    /**
     * Enclosing reply callback; no method shown here reads it.
     */
    final PlatformServiceManager$19 outer;

    PlatformServiceManager$19$1(PlatformServiceManager$19 outer, AsyncBackup backup, AsyncBackup[] backups, ReturnValueCompletion completion)
    {
        super(backup, backups);

        this.outer = outer;

        // Target of both forwarding bodies. It is set before the thread-context aspect call on the
        // next line, so every field is filled by then.
        this.completion = completion;
        HasThreadContextAspect.aspectOf().ajc$after$org_fenlario_header_HasThreadContextAspect$1$82d72a2(this);
    }

    private final ReturnValueCompletion completion;
    static final void success_aroundBody0(PlatformServiceManager$19$1 self, PlatformServiceInstanceInventory returnValue)
    {
        // Innermost success body: passes the value through unchanged.
        self.completion.success(returnValue);
    }

    public void success(PlatformServiceInstanceInventory returnValue)
    {
        // woven advice: restore thread context, then run the body through the async backup aspect
        SetThreadContextAspect.aspectOf().ajc$before$org_fenlario_core_aspect_SetThreadContextAspect$4$1c333b0d(this);
        // Arguments are packed as {this, returnValue}. The closure number matters, because each
        // numbered closure calls a different static body.
        AsyncBackupAspect.aspectOf().ajc$around$org_fenlario_core_aspect_AsyncBackupAspect$3$993caa57(this, new PlatformServiceManager$19$1$AjcClosure3(new Object[] { this, returnValue }));
    }
    static final void success_aroundBody2(PlatformServiceManager$19$1 self, PlatformServiceInstanceInventory returnValue){
        // Middle layer: wraps the body in the single-call aspect, with closure 1 carrying the same
        // two values.
        CompletionSingleCallAspect.aspectOf().ajc$around$org_fenlario_core_aspect_CompletionSingleCallAspect$3$788c73d1(self, new PlatformServiceManager$19$1$AjcClosure1(new Object[] { self, returnValue }));
    }
    static final void fail_aroundBody4(PlatformServiceManager$19$1 self, ErrorCode errorCode)
    {
        // Innermost failure body, reached from fail through closures 7 and 5.
        self.completion.fail(errorCode);
    }

    public void fail(ErrorCode errorCode)
    {
        SetThreadContextAspect.aspectOf().ajc$before$org_fenlario_core_aspect_SetThreadContextAspect$5$7ca6ec36(this);
        // Mirrors success: the thread-context advice runs first, then the backup aspect proceeds
        // through closure 7 into fail_aroundBody6.
        AsyncBackupAspect.aspectOf().ajc$around$org_fenlario_core_aspect_AsyncBackupAspect$4$93d2d12c(this, new PlatformServiceManager$19$1$AjcClosure7(new Object[] { this, errorCode }));
    }
    static final void fail_aroundBody6(PlatformServiceManager$19$1 self, ErrorCode errorCode){
        // Closure 5 packs {self, errorCode} so the single-call aspect can proceed into
        // fail_aroundBody4.
        CompletionSingleCallAspect.aspectOf().ajc$around$org_fenlario_core_aspect_CompletionSingleCallAspect$4$67db9e5c(self, new PlatformServiceManager$19$1$AjcClosure5(new Object[] { self, errorCode }));
    }

}
