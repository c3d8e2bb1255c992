package org.fenlario.platformservice;

import org.fenlario.core.aspect.AsyncBackupAspect;
import org.fenlario.core.aspect.SetThreadContextAspect;
import org.fenlario.core.cloudbus.CloudBusCallBack;
import org.fenlario.header.HasThreadContextAspect;
import org.fenlario.header.core.AsyncBackup;
import org.fenlario.header.message.MessageReply;
import org.fenlario.platformservice.api.APIUploadPlatformServicePackageEvent;

/**
 * Callback for the reply to submitting the upload long job. The event is published either way;
 * a failed reply puts its error on it first. UploadPlatformServicePackageLongJobCallBack also puts
 * the long job on the event, so the manager uses that one.
 */
class PlatformServiceManager$4 extends CloudBusCallBack {
    final PlatformServiceManager manager;
    private final APIUploadPlatformServicePackageEvent evt;

    PlatformServiceManager$4(PlatformServiceManager manager, AsyncBackup parent, AsyncBackup[] backups, APIUploadPlatformServicePackageEvent evt) {
        super(parent, backups);
        this.manager = manager;
        this.evt = evt;
        HasThreadContextAspect.aspectOf().ajc$after$org_fenlario_header_HasThreadContextAspect$1$82d72a2(this);
    }

    public void run(MessageReply reply) {
        SetThreadContextAspect.aspectOf().ajc$before$org_fenlario_core_aspect_SetThreadContextAspect$9$53dc98a(this);
        AsyncBackupAspect.aspectOf().ajc$around$org_fenlario_core_aspect_AsyncBackupAspect$10$f9de9980(this,
                new PlatformServiceManager$4$AjcClosure1(new Object[]{this, reply}));
    }

    static final void runBody(PlatformServiceManager$4 ajc$this, MessageReply reply) {
        if (!reply.isSuccess()) {
            ajc$this.evt.setError(reply.getError());
        }
        ajc$this.manager.bus.publish(ajc$this.evt);
    }
}
