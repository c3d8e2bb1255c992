/*
 * Completes a health check without any aspect layers: success sets the inventory on the event and
 * fail sets the error, then each publishes the event on the manager's bus and calls chain.next().
 * Unlike PlatformServiceManager$15$1, neither method sets thread context or passes through around
 * advice.
 */
package org.fenlario.platformservice;

import org.fenlario.core.thread.SyncTaskChain;
import org.fenlario.header.core.AsyncBackup;
import org.fenlario.header.core.ReturnValueCompletion;
import org.fenlario.header.errorcode.ErrorCode;
import org.fenlario.platformservice.api.APICheckPlatformServiceHealthEvent;
import org.fenlario.platformservice.api.PlatformServiceInstanceInventory;

class PlatformServiceManager$16$1 extends ReturnValueCompletion<PlatformServiceInstanceInventory> {
    final PlatformServiceManager$16 task;

    /**
     * evt and chain are kept for both outcomes, while backup and backups go only to the
     * superclass.
     */
    PlatformServiceManager$16$1(PlatformServiceManager$16 task, AsyncBackup backup, AsyncBackup[] backups, APICheckPlatformServiceHealthEvent evt, SyncTaskChain chain) {
        super(backup, backups);
        this.task = task;
        this.evt = evt;
        this.chain = chain;
    }

    private final APICheckPlatformServiceHealthEvent evt;

    private final SyncTaskChain chain;

    @Override
    public void success(PlatformServiceInstanceInventory returnValue) {
        evt.setInventory(returnValue);
        task.manager.bus.publish(evt);
        chain.next();
    }

    @Override
    public void fail(ErrorCode errorCode) {
        evt.setError(errorCode);
        task.manager.bus.publish(evt);
        chain.next();
    }
}
