/*
 * CloudBusCallBack that maps a MessageReply onto a Completion: a successful reply calls success,
 * and any other reply calls fail with the reply's error. run first triggers the thread-context
 * before advice. It then hands the mapping to AsyncBackupAspect's around advice as a closure that
 * holds this callback and the reply.
 */
package org.fenlario.platformservice;

import org.fenlario.core.aspect.AsyncBackupAspect;
import org.fenlario.core.aspect.SetThreadContextAspect;
import org.fenlario.core.cloudbus.CloudBusCallBack;
import org.fenlario.header.HasThreadContextAspect;
import org.fenlario.header.core.AsyncBackup;
import org.fenlario.header.core.Completion;
import org.fenlario.header.message.MessageReply;

class PlatformServiceManager$22 extends CloudBusCallBack
{

    PlatformServiceManager$22(PlatformServiceManager platformServiceManager, AsyncBackup asyncBackup, AsyncBackup asyncBackups[], Completion completion)
    {
        super(asyncBackup, asyncBackups);
        manager = platformServiceManager;
        this.completion = completion;
        // Invoked after both fields are assigned, so the after advice receives a fully initialised
        // callback.
        HasThreadContextAspect.aspectOf().ajc$after$org_fenlario_header_HasThreadContextAspect$1$82d72a2(this);
    }

    public void run(MessageReply reply)
    {
        SetThreadContextAspect.aspectOf().ajc$before$org_fenlario_core_aspect_SetThreadContextAspect$9$53dc98a(this);
        AsyncBackupAspect.aspectOf().ajc$around$org_fenlario_core_aspect_AsyncBackupAspect$10$f9de9980(this, new PlatformServiceManager$22$AjcClosure1(new Object[] {
            this, reply
        }));
    }

    /**
     * The manager field is not read here; only completion is used.
     */
    static final void run_aroundBody0(PlatformServiceManager$22 self, MessageReply reply)
    {
        if (reply.isSuccess())
        {
            self.completion.success();
        } else
        {
            self.completion.fail(reply.getError());
        }
    }

    final PlatformServiceManager manager;
    private final Completion completion;
}
