/*
 * Chain task that deletes a platform service package in response to an
 * APIDeletePlatformServicePackageMsg. getSyncSignature returns the signature the manager resolves
 * from the message's package UUID. run restores the thread context and passes through the
 * async-backup advice to runLogSafe, which wraps runBody in the log-safe advice. runBody creates
 * the reply event from the message id and calls access$32 on the manager. It passes a
 * PlatformServiceManager$28$1 completion, which publishes that event and advances the chain.
 */
package org.fenlario.platformservice;

import org.fenlario.core.aspect.AsyncBackupAspect;
import org.fenlario.core.aspect.LogSafeAspect;
import org.fenlario.core.aspect.SetThreadContextAspect;
import org.fenlario.core.thread.ChainTask;
import org.fenlario.core.thread.SyncTaskChain;
import org.fenlario.header.HasThreadContextAspect;
import org.fenlario.header.PassMaskWordsAspect;
import org.fenlario.header.core.AsyncBackup;
import org.fenlario.platformservice.api.APIDeletePlatformServicePackageEvent;
import org.fenlario.platformservice.api.APIDeletePlatformServicePackageMsg;

class PlatformServiceManager$28 extends ChainTask {
	private final APIDeletePlatformServicePackageMsg msg;
	final PlatformServiceManager manager;

	PlatformServiceManager$28(PlatformServiceManager manager, AsyncBackup backup, AsyncBackup[] backups, APIDeletePlatformServicePackageMsg msg) {
		super(backup, backups);
		this.manager = manager;
		this.msg = msg;
		// The try/finally makes the mask-words advice run even if the thread-context advice
		// throws.
		try {
			HasThreadContextAspect.aspectOf().ajc$after$org_fenlario_header_HasThreadContextAspect$1$82d72a2(this);
		} finally {
			PassMaskWordsAspect.aspectOf().ajc$after$org_fenlario_header_PassMaskWordsAspect$1$a7cdb9ae(this);
		}
	}

	@Override
	public String getSyncSignature() {
		// The signature depends only on msg.getUuid(), as resolved by the manager.
		return manager.resolvePackageSyncSignatureByPackageUuid(msg.getUuid());
	}

	@Override
	public void run(SyncTaskChain chain) {
		SetThreadContextAspect.aspectOf().ajc$before$org_fenlario_core_aspect_SetThreadContextAspect$11$69ec0bb3(this);
		AsyncBackupAspect aspect = AsyncBackupAspect.aspectOf();
		Object[] args = new Object[2];
		args[0] = this;
		args[1] = chain;
		aspect.ajc$around$org_fenlario_core_aspect_AsyncBackupAspect$12$6ac14efd(this,
				new PlatformServiceManager$28$AjcClosure3(args));
	}

	@Override
	public String getName() {
		return "delete-platform-service-package";
	}

	static final void runBody(PlatformServiceManager$28 task, SyncTaskChain chain) {
		// Declared final because the completion created next holds and publishes this event on
		// both outcomes.
		final APIDeletePlatformServicePackageEvent evt = new APIDeletePlatformServicePackageEvent(task.msg.getId());
		// chain is passed twice, once as the completion's AsyncBackup and once as the chain it
		// advances; the backups array is empty.
		PlatformServiceManager.access$32(task.manager, task.msg,
				new PlatformServiceManager$28$1(task, chain, new AsyncBackup[0], evt, chain));
	}

	// runs the body under the log-safe advice
	static final void runLogSafe(PlatformServiceManager$28 task, SyncTaskChain chain) {
		LogSafeAspect aspect = LogSafeAspect.aspectOf();
		Object[] args = new Object[2];
		args[0] = task;
		args[1] = chain;
		aspect.ajc$around$org_fenlario_core_aspect_LogSafeAspect$1$bd747a33(task,
				new PlatformServiceManager$28$AjcClosure1(args));
	}
}
