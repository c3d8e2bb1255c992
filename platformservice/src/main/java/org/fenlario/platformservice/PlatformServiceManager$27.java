/*
 * Handles the reply to a request to clean up a backup scheduler trigger for one instance, and
 * reports the outcome to the caller's Completion. run restores the thread context and passes
 * itself and the reply to the async-backup around advice. runBody fails the completion on an
 * unsuccessful reply and succeeds it otherwise.
 */
package org.fenlario.platformservice;

import org.fenlario.core.aspect.AsyncBackupAspect;
import org.fenlario.core.aspect.SetThreadContextAspect;
import org.fenlario.core.cloudbus.CloudBusCallBack;
import org.fenlario.header.HasThreadContextAspect;
import org.fenlario.header.core.AsyncBackup;
import org.fenlario.header.core.Completion;
import org.fenlario.header.message.MessageReply;

class PlatformServiceManager$27 extends CloudBusCallBack {
	/**
	 * Used only in the warning message, together with instanceUuid, to identify what failed to
	 * clean up.
	 */
	private final String triggerUuid;
	private final String instanceUuid;
	/**
	 * Completed once per runBody call: fail on an error reply, success otherwise.
	 */
	private final Completion completion;
	final PlatformServiceManager manager;

	PlatformServiceManager$27(PlatformServiceManager manager, AsyncBackup backup, AsyncBackup[] backups, String triggerUuid, String instanceUuid, Completion completion) {
		super(backup, backups);
		this.manager = manager;
		this.triggerUuid = triggerUuid;
		this.instanceUuid = instanceUuid;
		this.completion = completion;
		// The thread-context advice gets the callback only after every field has been assigned.
		HasThreadContextAspect.aspectOf().ajc$after$org_fenlario_header_HasThreadContextAspect$1$82d72a2(this);
	}

	@Override
	public void run(MessageReply reply) {
		// restore the thread context, then run the body under the async-backup advice
		SetThreadContextAspect.aspectOf().ajc$before$org_fenlario_core_aspect_SetThreadContextAspect$9$53dc98a(this);
		AsyncBackupAspect aspect = AsyncBackupAspect.aspectOf();
		// Slot 0 holds the callback and slot 1 the reply; the closure reads them by position.
		Object[] args = new Object[2];
		args[0] = this;
		args[1] = reply;
		aspect.ajc$around$org_fenlario_core_aspect_AsyncBackupAspect$10$f9de9980(this,
				new PlatformServiceManager$27$AjcClosure1(args));
	}

	static final void runBody(PlatformServiceManager$27 callback, MessageReply reply) {
		// The same ErrorCode that is logged is passed on, and the return keeps success from also
		// being called.
		if (!reply.isSuccess()) {
			PlatformServiceManager.logger.warn(String.format("failed to cleanup ZCenter backup scheduler trigger[uuid:%s] for instance[uuid:%s]: %s", callback.triggerUuid, callback.instanceUuid, reply.getError().getReadableDetails()));
			callback.completion.fail(reply.getError());
			return;
		}
		callback.completion.success();
	}
}
