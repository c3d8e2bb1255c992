/*
 * Turns the reply to a long-job submission into a published API event. run sets the thread context
 * and enters the async backup advice, whose closure calls handleReply. On failure the event
 * carries the reply's error; on success it carries the submitted long job's inventory. Each path
 * of handleReply publishes the event once on the manager's bus.
 */
package org.fenlario.platformservice;

import org.fenlario.core.aspect.AsyncBackupAspect;
import org.fenlario.core.aspect.SetThreadContextAspect;
import org.fenlario.core.cloudbus.CloudBusCallBack;
import org.fenlario.header.HasThreadContextAspect;
import org.fenlario.header.core.AsyncBackup;
import org.fenlario.header.longjob.SubmitLongJobReply;
import org.fenlario.header.message.MessageReply;
import org.fenlario.platformservice.api.APIUploadPlatformServicePackageEvent;

class UploadPlatformServicePackageLongJobCallBack extends CloudBusCallBack {
    private final APIUploadPlatformServicePackageEvent evt;
    final PlatformServiceManager manager;

    UploadPlatformServicePackageLongJobCallBack(PlatformServiceManager manager, AsyncBackup bkp,
            AsyncBackup[] others, APIUploadPlatformServicePackageEvent evt) {
        super(bkp, others);
        this.manager = manager;
        this.evt = evt;
        HasThreadContextAspect.aspectOf().ajc$after$org_fenlario_header_HasThreadContextAspect$1$82d72a2(this);
    }

    @Override
    public void run(MessageReply reply) {
        // set up the thread context, then run the body inside the async backup advice
        SetThreadContextAspect.aspectOf().ajc$before$org_fenlario_core_aspect_SetThreadContextAspect$9$53dc98a(this);
        AsyncBackupAspect aspect = AsyncBackupAspect.aspectOf();
        Object[] args = new Object[2];
        args[0] = this;
        args[1] = reply;
        aspect.ajc$around$org_fenlario_core_aspect_AsyncBackupAspect$10$f9de9980(this,
                new UploadPlatformServicePackageLongJobCallBackAjcClosure1(args));
    }

    static void handleReply(UploadPlatformServicePackageLongJobCallBack that, MessageReply reply) {
        if (!reply.isSuccess()) {
            that.evt.setError(reply.getError());
            that.manager.bus.publish(that.evt);
            // The early return keeps the failure path away from the cast below, which needs a
            // SubmitLongJobReply.
            return;
        }

        SubmitLongJobReply r = (SubmitLongJobReply) reply.castReply();
        that.evt.setLongJobInventory(r.getInventory());
        // The same event object given at construction is filled and published, so the caller's
        // event carries the long job inventory.
        that.manager.bus.publish(that.evt);
    }
}
