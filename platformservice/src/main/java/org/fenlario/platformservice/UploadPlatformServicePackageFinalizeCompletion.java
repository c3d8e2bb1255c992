/*
 * Ends an upload-package request by writing the inventory or the error into the reply. It then
 * sends that reply for the original message through the manager's bus, reached via the import
 * callback, and calls chain.next so the next task on the sync chain can run. Unlike the chain
 * completion, it runs these steps directly with no advice around them.
 */
package org.fenlario.platformservice;

import org.fenlario.core.thread.SyncTaskChain;
import org.fenlario.header.core.AsyncBackup;
import org.fenlario.header.core.ReturnValueCompletion;
import org.fenlario.header.errorcode.ErrorCode;
import org.fenlario.platformservice.api.PlatformServicePackageInventory;

class UploadPlatformServicePackageFinalizeCompletion extends ReturnValueCompletion<PlatformServicePackageInventory> {
    private final UploadPlatformServicePackageReply reply;
    private final UploadPlatformServicePackageMsg msg;
    private final SyncTaskChain chain;
    final UploadPlatformServicePackageImportCallBack callBack;

    UploadPlatformServicePackageFinalizeCompletion(UploadPlatformServicePackageImportCallBack callBack, AsyncBackup bkp, AsyncBackup[] others,
                                                   UploadPlatformServicePackageReply reply, UploadPlatformServicePackageMsg msg,
                                                   SyncTaskChain chain) {
        super(bkp, others);
        this.callBack = callBack;
        this.reply = reply;
        this.msg = msg;
        this.chain = chain;
    }

    @Override
    public void success(PlatformServicePackageInventory returnValue) {
        reply.setInventory(returnValue);
        callBack.manager.bus.reply(msg, reply);
        // Both paths make this call. Leaving it out would stall every later task with the same
        // sync signature.
        chain.next();
    }

    @Override
    public void fail(ErrorCode errorCode) {
        reply.setError(errorCode);
        callBack.manager.bus.reply(msg, reply);
        chain.next();
    }
}
