/*
 * Deploy completion that wraps another completion; success and fail each run the thread-context
 * before call, then AsyncBackupAspect around advice with a single-call closure, whose run enters
 * CompletionSingleCallAspect around advice with a body closure that runs the body. The manager,
 * message and wrapped completion are fixed at construction and read by both bodies.
 */
package org.fenlario.platformservice;

import org.fenlario.core.aspect.AsyncBackupAspect;
import org.fenlario.core.aspect.CompletionSingleCallAspect;
import org.fenlario.core.aspect.SetThreadContextAspect;
import org.fenlario.header.HasThreadContextAspect;
import org.fenlario.header.core.AsyncBackup;
import org.fenlario.header.core.ReturnValueCompletion;
import org.fenlario.header.errorcode.ErrorCode;
import org.fenlario.platformservice.api.APIDeployPlatformServiceMsg;
import org.fenlario.platformservice.api.PlatformServiceInstanceInventory;

/** Releases the deploying package in the manager, then passes the result on. */
class PackageReleaseCompletion extends ReturnValueCompletion<PlatformServiceInstanceInventory> {
    final PlatformServiceManager manager;
    private final APIDeployPlatformServiceMsg msg;
    /**
     * Receives the same inventory or error code, unchanged, once the package is released.
     */
    private final ReturnValueCompletion completion;

    PackageReleaseCompletion(PlatformServiceManager manager, AsyncBackup backup, AsyncBackup[] backups,
                             APIDeployPlatformServiceMsg msg, ReturnValueCompletion completion) {
        super(backup, backups);
        this.manager = manager;
        this.msg = msg;
        this.completion = completion;
        // Runs after all three fields are set, so the HasThreadContextAspect after advice sees the
        // finished completion.
        HasThreadContextAspect.aspectOf().ajc$after$org_fenlario_header_HasThreadContextAspect$1$82d72a2(this);
    }

    @Override
    public void success(final PlatformServiceInstanceInventory returnValue) {
        SetThreadContextAspect.aspectOf().ajc$before$org_fenlario_core_aspect_SetThreadContextAspect$4$1c333b0d(this);
        Object[] args = new Object[]{this, returnValue};
        // The two-value array becomes the closure state, from which slot 1 supplies the inventory;
        // if the around advice never proceeds, the package is not released.
        AsyncBackupAspect.aspectOf().ajc$around$org_fenlario_core_aspect_AsyncBackupAspect$3$993caa57(this,
                new PackageReleaseCompletionSuccessSingleCallClosure(args));
    }

    @Override
    public void fail(ErrorCode errorCode) {
        SetThreadContextAspect.aspectOf().ajc$before$org_fenlario_core_aspect_SetThreadContextAspect$5$7ca6ec36(this);
        Object[] args = new Object[]{this, errorCode};
        AsyncBackupAspect.aspectOf().ajc$around$org_fenlario_core_aspect_AsyncBackupAspect$4$93d2d12c(this,
                new PackageReleaseCompletionFailSingleCallClosure(args));
    }

    static final void successBody(PackageReleaseCompletion owner, PlatformServiceInstanceInventory returnValue) {
        // Release comes before forwarding, so the wrapped completion runs after the manager has
        // released this package uuid, and an exception from the release would skip the forward.
        owner.manager.releaseDeployingPackage(owner.msg.getPackageUuid());
        owner.completion.success(returnValue);
    }

    static final void successSingleCall(PackageReleaseCompletion owner, PlatformServiceInstanceInventory returnValue) {
        Object[] args = new Object[]{owner, returnValue};
        CompletionSingleCallAspect.aspectOf().ajc$around$org_fenlario_core_aspect_CompletionSingleCallAspect$3$788c73d1(owner,
                new PackageReleaseCompletionSuccessBodyClosure(args));
    }

    static final void failBody(PackageReleaseCompletion owner, ErrorCode errorCode) {
        // The fail path releases the same package uuid, so the release happens on both outcomes.
        owner.manager.releaseDeployingPackage(owner.msg.getPackageUuid());
        owner.completion.fail(errorCode);
    }

    static final void failSingleCall(PackageReleaseCompletion owner, ErrorCode errorCode) {
        Object[] args = new Object[]{owner, errorCode};
        CompletionSingleCallAspect.aspectOf().ajc$around$org_fenlario_core_aspect_CompletionSingleCallAspect$4$67db9e5c(owner,
                new PackageReleaseCompletionFailBodyClosure(args));
    }
}
