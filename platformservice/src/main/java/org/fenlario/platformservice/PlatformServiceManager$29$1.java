/*
 * Completion that publishes the package-delete event on the manager's bus and then advances the
 * chain; on failure it sets the error on the event first. Unlike PlatformServiceManager$28$1, both
 * methods run their steps directly, with no aspect advice around them.
 */
package org.fenlario.platformservice;

import org.fenlario.core.thread.SyncTaskChain;
import org.fenlario.header.core.AsyncBackup;
import org.fenlario.header.core.Completion;
import org.fenlario.header.errorcode.ErrorCode;
import org.fenlario.platformservice.api.APIDeletePlatformServicePackageEvent;

class PlatformServiceManager$29$1 extends Completion {
	private final APIDeletePlatformServicePackageEvent evt;
	private final SyncTaskChain chain;
	final PlatformServiceManager$29 outer;

	PlatformServiceManager$29$1(PlatformServiceManager$29 outer, AsyncBackup backup, AsyncBackup[] backups, APIDeletePlatformServicePackageEvent evt, SyncTaskChain chain) {
		super(backup, backups);
		this.outer = outer;
		this.evt = evt;
		this.chain = chain;
	}

	public void success() {
		outer.manager.bus.publish(evt);
		chain.next();
	}

	public void fail(ErrorCode errorCode) {
		// setError comes before publish so that the published event carries the error.
		evt.setError(errorCode);
		outer.manager.bus.publish(evt);
		chain.next();
	}
}
