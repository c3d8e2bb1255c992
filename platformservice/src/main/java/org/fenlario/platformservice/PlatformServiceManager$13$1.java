/*
 * Relays one outcome to the waiting caller and then lets the sync chain start its next task; it
 * adds no thread-context or backup advice of its own.
 */
package org.fenlario.platformservice;

import org.fenlario.core.thread.SyncTaskChain;
import org.fenlario.header.core.AsyncBackup;
import org.fenlario.header.core.ReturnValueCompletion;
import org.fenlario.header.errorcode.ErrorCode;
import org.fenlario.platformservice.api.PlatformServiceInstanceInventory;

/**
 * Forwards the result or error to the caller, then advances the chain. Unlike the callback
 * PlatformServiceManager$12$1, these calls pass through no single-call guard.
 */
class PlatformServiceManager$13$1 extends ReturnValueCompletion<PlatformServiceInstanceInventory> {
    final PlatformServiceManager$13 owner;
    private final ReturnValueCompletion completion;
    private final SyncTaskChain chain;

    PlatformServiceManager$13$1(PlatformServiceManager$13 owner, AsyncBackup parent, AsyncBackup[] backups, ReturnValueCompletion completion, SyncTaskChain chain) {
        super(parent, backups);
        this.owner = owner;
        this.completion = completion;
        this.chain = chain;
    }

    @Override
    public void success(PlatformServiceInstanceInventory returnValue) {
        // The caller gets the result before chain.next, so it is delivered before the next queued
        // task starts.
        completion.success(returnValue);
        chain.next();
    }

    @Override
    public void fail(ErrorCode errorCode) {
        completion.fail(errorCode);
        // Called on the failure path too, so a failed task still lets later ones run.
        chain.next();
    }
}
