/*
 * Completion that handles the outcome of creating a backup scheduler trigger for one platform
 * service instance. On success it runs the SetThreadContextAspect before advice and then nested
 * around advice from AsyncBackupAspect and CompletionSingleCallAspect. That chain ends in
 * success_aroundBody0, which passes the manager, the instance, the job UUID and a new nested
 * completion to access$30. On failure the same kind of chain ends in fail_aroundBody4, which only
 * logs a warning. The error is not forwarded to any other completion.
 */
package org.fenlario.platformservice;

import org.fenlario.core.aspect.AsyncBackupAspect;
import org.fenlario.core.aspect.CompletionSingleCallAspect;
import org.fenlario.core.aspect.SetThreadContextAspect;
import org.fenlario.header.HasThreadContextAspect;
import org.fenlario.header.core.AsyncBackup;
import org.fenlario.header.core.Completion;
import org.fenlario.header.errorcode.ErrorCode;

class PlatformServiceManager$21 extends Completion {

	PlatformServiceManager$21(PlatformServiceManager manager, AsyncBackup asyncBackup, AsyncBackup[] asyncBackups, PlatformServiceInstanceVO vo, String jobUuid, String triggerUuid) {
		super(asyncBackup, asyncBackups);
		this.manager = manager;
		this.instance = vo;
		this.jobUuid = jobUuid;
		this.triggerUuid = triggerUuid;
		// Called after every field is assigned, so the after advice receives this with all four
		// fields set.
		HasThreadContextAspect.aspectOf().ajc$after$org_fenlario_header_HasThreadContextAspect$1$82d72a2(this);
	}

	public void success() {
		SetThreadContextAspect.aspectOf().ajc$before$org_fenlario_core_aspect_SetThreadContextAspect$2$dd2b97fc(this);
		AsyncBackupAspect.aspectOf().ajc$around$org_fenlario_core_aspect_AsyncBackupAspect$1$cecd1872(this, new PlatformServiceManager$21$AjcClosure3(new Object[] {
			this
		}));
	}

	public void fail(ErrorCode errorCode) {
		SetThreadContextAspect.aspectOf().ajc$before$org_fenlario_core_aspect_SetThreadContextAspect$3$2310c27(this);
		AsyncBackupAspect.aspectOf().ajc$around$org_fenlario_core_aspect_AsyncBackupAspect$2$22c2a4f1(this, new PlatformServiceManager$21$AjcClosure7(new Object[] {
			this, errorCode
		}));
	}

	/**
	 * Innermost success body: the nested completion gets a null backup and an empty backups array,
	 * and copies this completion's instance, job UUID and trigger UUID.
	 */
	static final void success_aroundBody0(PlatformServiceManager$21 self) {
		PlatformServiceManager.access$30(self.manager, self.instance,
				self.jobUuid,
				(new PlatformServiceManager$21$1(self, null, new AsyncBackup[0],
						self.instance, self.jobUuid,
						self.triggerUuid)));
	}

	static final void success_aroundBody2(PlatformServiceManager$21 self) {
		CompletionSingleCallAspect.aspectOf().ajc$around$org_fenlario_core_aspect_CompletionSingleCallAspect$1$cecd1872(
				self, new PlatformServiceManager$21$AjcClosure1(new Object[] {
					self
				}));
	}

	static final void fail_aroundBody4(PlatformServiceManager$21 self,
			ErrorCode errorCode) {
		// Failure stops here: the warning names the instance UUID and the error's readable
		// details, and nothing is rethrown or passed on.
		PlatformServiceManager.logger.warn(String.format(
				"failed to create ZCenter backup scheduler trigger for instance[uuid:%s]: %s", self.instance.getUuid(), errorCode.getReadableDetails()));
	}

	static final void fail_aroundBody6(PlatformServiceManager$21 self,
			ErrorCode errorCode) {
		CompletionSingleCallAspect.aspectOf().ajc$around$org_fenlario_core_aspect_CompletionSingleCallAspect$2$4b6fbdf7(
				self, new PlatformServiceManager$21$AjcClosure5(new Object[] {
					self, errorCode
				}));
	}

	final PlatformServiceManager	manager;
	private final PlatformServiceInstanceVO	instance;
	private final String		jobUuid;
	private final String		triggerUuid;
}
