/*
 * Handles the same delete-image reply as PlatformServiceManager$29, but directly in run, with no
 * thread-context or async-backup advice. It reloads the package, and on failure reports failed
 * progress, restores the earlier status, clears the active API id, saves the record and fails the
 * completion. On success it removes undeployed instances, cleans up tag-recorded package files,
 * deletes the record and succeeds the completion.
 */
package org.fenlario.platformservice;

import org.fenlario.core.cloudbus.CloudBusCallBack;
import org.fenlario.header.core.AsyncBackup;
import org.fenlario.header.core.Completion;
import org.fenlario.header.message.MessageReply;

class PlatformServiceManager$30 extends CloudBusCallBack {
	private final PlatformServicePackageVO vo;
	private final String originalStatus;
	private final Completion completion;
	final PlatformServiceManager manager;

	PlatformServiceManager$30(PlatformServiceManager manager, AsyncBackup backup, AsyncBackup[] backups, PlatformServicePackageVO vo, String originalStatus, Completion completion) {
		super(backup, backups);
		this.manager = manager;
		this.vo = vo;
		this.originalStatus = originalStatus;
		this.completion = completion;
	}

	@Override
	public void run(MessageReply reply) {
		PlatformServicePackageVO freshVo = manager.dbf
				.reload(vo);
		if (!reply.isSuccess()) {
			manager.reportPackageProgress(freshVo, PlatformServiceOperationState.Failed,
					"DeleteImage", 1, 1, 100,
					"delete platform service image failed", reply.getError().getDetails());
			freshVo.setStatus(originalStatus);
			freshVo.setActiveApiId(null);
			manager.dbf.updateAndRefresh(freshVo);
			completion.fail(reply.getError());
			// The return keeps the success cleanup and the record removal from running after a
			// failure.
			return;
		}
		manager.removeUndeployedInstances(freshVo.getUuid());
		manager.cleanupUploadedPackageFileFromTags(freshVo.getUuid());
		manager.dbf.remove(freshVo);
		completion.success();
	}
}
