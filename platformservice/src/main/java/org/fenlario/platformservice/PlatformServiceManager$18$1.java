/*
 * Completion that records the undeploy inventory or error on the event, publishes it on the
 * owner's manager bus, and then calls next() on the chain, with each call made directly and no
 * aspect calls in between.
 */
package org.fenlario.platformservice;

import org.fenlario.core.thread.SyncTaskChain;
import org.fenlario.header.core.AsyncBackup;
import org.fenlario.header.core.ReturnValueCompletion;
import org.fenlario.header.errorcode.ErrorCode;
import org.fenlario.platformservice.api.APIUndeployPlatformServiceEvent;
import org.fenlario.platformservice.api.PlatformServiceInstanceInventory;

class PlatformServiceManager$18$1 extends ReturnValueCompletion<PlatformServiceInstanceInventory> {
    private final APIUndeployPlatformServiceEvent evt;
    private final SyncTaskChain chain;
    final PlatformServiceManager$18 owner;

    PlatformServiceManager$18$1(final PlatformServiceManager$18 owner, final AsyncBackup backup, final AsyncBackup[] backups, final APIUndeployPlatformServiceEvent evt, final SyncTaskChain chain) {
        super(backup, backups);
        this.owner = owner;
        this.evt = evt;
        this.chain = chain;
    }

    @Override
    public void success(final PlatformServiceInstanceInventory returnValue) {
        // The inventory is set before publish so the event carries it, and next() is last so the
        // chain is advanced only after publishing.
        this.evt.setInventory(returnValue);
        this.owner.manager.bus.publish(this.evt);
        this.chain.next();
    }

    @Override
    public void fail(final ErrorCode errorCode) {
        // Failure keeps the same order, recording the error code instead of an inventory.
        this.evt.setError(errorCode);
        this.owner.manager.bus.publish(this.evt);
        this.chain.next();
    }
}
