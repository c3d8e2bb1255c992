/*
 * CloudBusCallBack with the same behaviour as PlatformServiceManager$22. It forwards a reply's
 * outcome to the stored Completion, calling success on a successful reply and fail with the
 * reply's error otherwise.
 */
package org.fenlario.platformservice;

import org.fenlario.core.aspect.AsyncBackupAspect;
import org.fenlario.core.aspect.SetThreadContextAspect;
import org.fenlario.core.cloudbus.CloudBusCallBack;
import org.fenlario.header.HasThreadContextAspect;
import org.fenlario.header.core.AsyncBackup;
import org.fenlario.header.core.Completion;
import org.fenlario.header.message.MessageReply;

class PlatformServiceManager$23 extends CloudBusCallBack
{

	PlatformServiceManager$23(PlatformServiceManager platformServiceManager, AsyncBackup asyncBackup, AsyncBackup asyncBackups[],
			Completion completion)
	{
		super(asyncBackup, asyncBackups);
		manager = platformServiceManager;
		this.completion = completion;
		// Kept last in the constructor so the after advice sees manager and completion already
		// assigned.
		HasThreadContextAspect.aspectOf().ajc$after$org_fenlario_header_HasThreadContextAspect$1$82d72a2(this);
	}

	public void run(MessageReply reply)
	{
		SetThreadContextAspect.aspectOf().ajc$before$org_fenlario_core_aspect_SetThreadContextAspect$9$53dc98a(this);
		// The branch in run_aroundBody0 is reached only through this closure, inside
		// AsyncBackupAspect's around advice and after the thread-context before advice.
		AsyncBackupAspect.aspectOf().ajc$around$org_fenlario_core_aspect_AsyncBackupAspect$10$f9de9980(this,
				new PlatformServiceManager$23$AjcClosure1(new Object[] {
					this, reply
				}));
	}

	static final void run_aroundBody0(PlatformServiceManager$23 self, MessageReply reply)
	{
		if (reply.isSuccess()) {
			self.completion.success();
		}
		else {
			self.completion.fail(reply.getError());
		}
	}

	final PlatformServiceManager manager;
	private final Completion	completion;
}
