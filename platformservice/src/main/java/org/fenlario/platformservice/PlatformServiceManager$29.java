/*
 * Handles the reply to a delete-image request for a platform service package. run restores the
 * thread context and sends itself and the reply through the async-backup around advice. runBody
 * reloads the package record. On failure it reports failed DeleteImage progress, restores the
 * earlier status, clears the active API id, saves the record and fails the completion. On success
 * it removes undeployed instances, cleans up uploaded package files recorded in tags, deletes the
 * record and succeeds the completion.
 */
package org.fenlario.platformservice;

import org.fenlario.core.aspect.AsyncBackupAspect;
import org.fenlario.core.aspect.SetThreadContextAspect;
import org.fenlario.core.cloudbus.CloudBusCallBack;
import org.fenlario.header.HasThreadContextAspect;
import org.fenlario.header.core.AsyncBackup;
import org.fenlario.header.core.Completion;
import org.fenlario.header.message.MessageReply;

class PlatformServiceManager$29 extends CloudBusCallBack {
	private final PlatformServicePackageVO vo;
	/**
	 * Status to put back on the package if deleting the image fails.
	 */
	private final String originalStatus;
	private final Completion completion;
	final PlatformServiceManager manager;

	PlatformServiceManager$29(PlatformServiceManager manager, AsyncBackup backup, AsyncBackup[] backups, PlatformServicePackageVO vo, String originalStatus, Completion completion) {
		super(backup, backups);
		this.manager = manager;
		this.vo = vo;
		this.originalStatus = originalStatus;
		this.completion = completion;
		HasThreadContextAspect.aspectOf().ajc$after$org_fenlario_header_HasThreadContextAspect$1$82d72a2(this);
	}

	@Override
	public void run(MessageReply reply) {
		SetThreadContextAspect.aspectOf().ajc$before$org_fenlario_core_aspect_SetThreadContextAspect$9$53dc98a(this);
		AsyncBackupAspect aspect = AsyncBackupAspect.aspectOf();
		Object[] args = new Object[2];
		args[0] = this;
		args[1] = reply;
		aspect.ajc$around$org_fenlario_core_aspect_AsyncBackupAspect$10$f9de9980(this,
				new PlatformServiceManager$29$AjcClosure1(args));
	}

	static final void runBody(PlatformServiceManager$29 callback, MessageReply reply) {
			// Reloaded so that the updates or the removal below apply to the current stored record
			// rather than the copy captured at construction.
			PlatformServicePackageVO freshVo = callback.manager.dbf.reload(callback.vo);

			if (!reply.isSuccess()) {
				callback.manager.reportPackageProgress(freshVo, PlatformServiceOperationState.Failed, "DeleteImage",
						1, 1, 100, "delete platform service image failed",
						reply.getError().getDetails());
				// Rolls the package back to its earlier status and clears the active API id before
				// the failure is reported upward.
				freshVo.setStatus(callback.originalStatus);
				freshVo.setActiveApiId(null);
				callback.manager.dbf.updateAndRefresh(freshVo);
				callback.completion.fail(reply.getError());
				return;
			}

			// Both cleanups take the UUID from freshVo before the record itself is removed.
			callback.manager.removeUndeployedInstances(freshVo.getUuid());
			callback.manager.cleanupUploadedPackageFileFromTags(freshVo.getUuid());
			callback.manager.dbf.remove(freshVo);
			callback.completion.success();
	}

}
