/*
 * Finishes one queued upload-package request once the manager's work reports back. It puts the
 * inventory or the error into the reply, sends that reply for the original message on the bus, and
 * then advances the sync task chain so the next queued task may start. Each outcome passes through
 * two layers of advice. success or fail sets the thread context and enters the async backup advice
 * with a closure that calls completeSuccess or completeFail. Those enter the single-call advice
 * with a closure that finally runs applySuccess or applyFail.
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
import org.fenlario.platformservice.api.PlatformServicePackageInventory;

class UploadPlatformServicePackageChainCompletion extends ReturnValueCompletion<PlatformServicePackageInventory> {
    private final UploadPlatformServicePackageReply reply;
    private final UploadPlatformServicePackageMsg msg;
    private final SyncTaskChain chain;
    /**
     * Package-visible so applySuccess and applyFail can reach the manager's bus through the task
     * that created this completion.
     */
    final UploadPlatformServicePackageChainTask task;

    UploadPlatformServicePackageChainCompletion(UploadPlatformServicePackageChainTask task, AsyncBackup bkp, AsyncBackup[] others,
                                                UploadPlatformServicePackageReply reply, UploadPlatformServicePackageMsg msg,
                                                SyncTaskChain chain) {
        super(bkp, others);
        this.task = task;
        this.reply = reply;
        this.msg = msg;
        this.chain = chain;
        // Runs the thread-context advice after every field is set, so the advice sees a fully
        // built completion.
        HasThreadContextAspect.aspectOf().ajc$after$org_fenlario_header_HasThreadContextAspect$1$82d72a2(this);
    }

    @Override
    public void success(PlatformServicePackageInventory returnValue) {
        // set up the thread context, then run the body inside the async backup advice
        SetThreadContextAspect.aspectOf().ajc$before$org_fenlario_core_aspect_SetThreadContextAspect$4$1c333b0d(this);
        AsyncBackupAspect aspect = AsyncBackupAspect.aspectOf();
        // The closure reads its arguments from this array by slot: 0 is the completion and 1 is
        // the inventory passed to success.
        Object[] args = new Object[2];
        args[0] = this;
        args[1] = returnValue;
        aspect.ajc$around$org_fenlario_core_aspect_AsyncBackupAspect$3$993caa57(this,
                new UploadPlatformServicePackageChainCompletionAjcClosure3(args));
    }

    /**
     * Order matters here: the reply is filled before it is sent, and chain.next is called last.
     * The next task under the same sync signature therefore starts only after the caller has its
     * answer. Leaving out next would leave that chain stuck.
     */
    static void applySuccess(UploadPlatformServicePackageChainCompletion that, PlatformServicePackageInventory returnValue) {
        that.reply.setInventory(returnValue);
        that.task.manager.bus.reply(that.msg, that.reply);
        that.chain.next();
    }

    // guards the completion so that it is only called once
    static void completeSuccess(UploadPlatformServicePackageChainCompletion that, PlatformServicePackageInventory returnValue) {
        CompletionSingleCallAspect aspect = CompletionSingleCallAspect.aspectOf();
        Object[] args = new Object[2];
        args[0] = that;
        args[1] = returnValue;
        aspect.ajc$around$org_fenlario_core_aspect_CompletionSingleCallAspect$3$788c73d1(that,
                new UploadPlatformServicePackageChainCompletionAjcClosure1(args));
    }

    @Override
    public void fail(ErrorCode errorCode) {
        SetThreadContextAspect.aspectOf().ajc$before$org_fenlario_core_aspect_SetThreadContextAspect$5$7ca6ec36(this);
        AsyncBackupAspect aspect = AsyncBackupAspect.aspectOf();
        Object[] args = new Object[2];
        args[0] = this;
        args[1] = errorCode;
        aspect.ajc$around$org_fenlario_core_aspect_AsyncBackupAspect$4$93d2d12c(this,
                new UploadPlatformServicePackageChainCompletionAjcClosure7(args));
    }

    /**
     * Error path that matches applySuccess. The same reply object carries the error code instead
     * of an inventory, and the chain is still advanced so a failure does not block later uploads.
     */
    static void applyFail(UploadPlatformServicePackageChainCompletion that, ErrorCode errorCode) {
        that.reply.setError(errorCode);
        that.task.manager.bus.reply(that.msg, that.reply);
        that.chain.next();
    }

    // guards the completion so that it is only called once
    static void completeFail(UploadPlatformServicePackageChainCompletion that, ErrorCode errorCode) {
        CompletionSingleCallAspect aspect = CompletionSingleCallAspect.aspectOf();
        Object[] args = new Object[2];
        args[0] = that;
        args[1] = errorCode;
        aspect.ajc$around$org_fenlario_core_aspect_CompletionSingleCallAspect$4$67db9e5c(that,
                new UploadPlatformServicePackageChainCompletionAjcClosure5(args));
    }
}
