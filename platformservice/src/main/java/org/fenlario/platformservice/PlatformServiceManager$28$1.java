/*
 * Completion for the package-delete task: on either outcome it publishes the
 * APIDeletePlatformServicePackageEvent on the manager's bus and then advances the SyncTaskChain.
 * On failure it sets the error on the event first. success and fail each restore the thread
 * context and go through two layers of around advice. AsyncBackupAspect wraps successOnce or
 * failOnce, and these wrap successBody or failBody in CompletionSingleCallAspect's advice. The
 * closures carry the completion in state slot 0 and, on failure, the ErrorCode in slot 1.
 */
package org.fenlario.platformservice;

import org.fenlario.core.aspect.AsyncBackupAspect;
import org.fenlario.core.aspect.CompletionSingleCallAspect;
import org.fenlario.core.aspect.SetThreadContextAspect;
import org.fenlario.core.thread.SyncTaskChain;
import org.fenlario.header.HasThreadContextAspect;
import org.fenlario.header.core.AsyncBackup;
import org.fenlario.header.core.Completion;
import org.fenlario.header.errorcode.ErrorCode;
import org.fenlario.platformservice.api.APIDeletePlatformServicePackageEvent;

class PlatformServiceManager$28$1 extends Completion {
	private final APIDeletePlatformServicePackageEvent evt;
	/**
	 * Advanced only after the event has been published, in both the success and the failure path.
	 */
	private final SyncTaskChain chain;
	final PlatformServiceManager$28 outer;

	PlatformServiceManager$28$1(PlatformServiceManager$28 outer, AsyncBackup backup, AsyncBackup[] backups, APIDeletePlatformServicePackageEvent evt, SyncTaskChain chain) {
		super(backup, backups);
		this.outer = outer;
		this.evt = evt;
		this.chain = chain;
		HasThreadContextAspect.aspectOf().ajc$after$org_fenlario_header_HasThreadContextAspect$1$82d72a2(this);
	}

	public void success() {
		SetThreadContextAspect.aspectOf().ajc$before$org_fenlario_core_aspect_SetThreadContextAspect$2$dd2b97fc(this);
		AsyncBackupAspect aspect = AsyncBackupAspect.aspectOf();
		Object[] args = new Object[1];
		args[0] = this;
		aspect.ajc$around$org_fenlario_core_aspect_AsyncBackupAspect$1$cecd1872(this,
				new PlatformServiceManager$28$1$AjcClosure3(args));
	}

	public void fail(ErrorCode errorCode) {
		SetThreadContextAspect.aspectOf().ajc$before$org_fenlario_core_aspect_SetThreadContextAspect$3$2310c27(this);
		AsyncBackupAspect aspect = AsyncBackupAspect.aspectOf();
		// Two slots, because the failure path has to carry the ErrorCode through both advice
		// layers down to failBody.
		Object[] args = new Object[2];
		args[0] = this;
		args[1] = errorCode;
		aspect.ajc$around$org_fenlario_core_aspect_AsyncBackupAspect$2$22c2a4f1(this,
				new PlatformServiceManager$28$1$AjcClosure7(args));
	}

	static final void successBody(PlatformServiceManager$28$1 completion) {
		// Publishing comes before chain.next() in both bodies.
		completion.outer.manager.bus.publish(completion.evt);
		completion.chain.next();
	}

	// guards against the completion being called more than once
	static final void successOnce(PlatformServiceManager$28$1 completion) {
		CompletionSingleCallAspect aspect = CompletionSingleCallAspect.aspectOf();
		Object[] args = new Object[1];
		args[0] = completion;
		aspect.ajc$around$org_fenlario_core_aspect_CompletionSingleCallAspect$1$cecd1872(completion,
				new PlatformServiceManager$28$1$AjcClosure1(args));
	}

	static final void failBody(PlatformServiceManager$28$1 completion, ErrorCode errorCode) {
		// setError must run before publish, or the published event would carry no error.
		completion.evt.setError(errorCode);
		completion.outer.manager.bus.publish(completion.evt);
		completion.chain.next();
	}

	/**
	 * Mirrors successOnce for failure, and also puts the ErrorCode in slot 1 so that failBody
	 * receives it.
	 */
	static final void failOnce(PlatformServiceManager$28$1 completion, ErrorCode errorCode) {
		CompletionSingleCallAspect aspect = CompletionSingleCallAspect.aspectOf();
		Object[] args = new Object[2];
		args[0] = completion;
		args[1] = errorCode;
		aspect.ajc$around$org_fenlario_core_aspect_CompletionSingleCallAspect$2$4b6fbdf7(completion,
				new PlatformServiceManager$28$1$AjcClosure5(args));
	}
}
