/*
 * Completion for a deploy that, on either outcome, puts the inventory or the error code into the
 * deploy event, publishes it on the bus of the owner's manager, then advances the task chain.
 */
package org.fenlario.platformservice;

import org.fenlario.core.thread.SyncTaskChain;
import org.fenlario.header.core.AsyncBackup;
import org.fenlario.header.core.ReturnValueCompletion;
import org.fenlario.header.errorcode.ErrorCode;
import org.fenlario.platformservice.api.APIDeployPlatformServiceEvent;
import org.fenlario.platformservice.api.PlatformServiceInstanceInventory;

class DeployEventCompletion extends ReturnValueCompletion<PlatformServiceInstanceInventory> {
    /**
     * Only used to reach the manager's bus; no logic of the owner is invoked here.
     */
    final PackageReleaseCompletion owner;
    private final APIDeployPlatformServiceEvent evt;
    private final SyncTaskChain chain;

    DeployEventCompletion(PackageReleaseCompletion owner, AsyncBackup backup, AsyncBackup[] backups,
                          APIDeployPlatformServiceEvent event, SyncTaskChain chain) {
        super(backup, backups);
        this.owner = owner;
        this.evt = event;
        this.chain = chain;
    }

    @Override
    public void success(final PlatformServiceInstanceInventory returnValue) {
        evt.setInventory(returnValue);
        owner.manager.bus.publish(evt);
        // Advancing the chain comes after publishing on both outcomes, so the chain moves on
        // whether the deploy succeeded or failed.
        chain.next();
    }

    @Override
    public void fail(ErrorCode errorCode) {
        evt.setError(errorCode);
        owner.manager.bus.publish(evt);
        chain.next();
    }
}
