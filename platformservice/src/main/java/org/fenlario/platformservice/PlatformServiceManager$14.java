/*
 * Handles the reply to a request to clean up the VM left behind by a failed platform service
 * deployment. run sets thread context and routes the reply through AsyncBackupAspect around
 * advice, whose closure calls run_aroundBody0. That body records the cleanup outcome on the
 * instance through clearFailedDeploymentVm, and it logs a warning only when the reply failed.
 */
package org.fenlario.platformservice;

import org.fenlario.core.aspect.AsyncBackupAspect;
import org.fenlario.core.aspect.SetThreadContextAspect;
import org.fenlario.core.cloudbus.CloudBusCallBack;
import org.fenlario.header.HasThreadContextAspect;
import org.fenlario.header.core.AsyncBackup;
import org.fenlario.header.core.ReturnValueCompletion;
import org.fenlario.header.errorcode.ErrorCode;
import org.fenlario.header.message.MessageReply;

class PlatformServiceManager$14 extends CloudBusCallBack {
    final PlatformServiceManager manager;

    /**
     * originalError is the deployment failure that completion finally receives. instanceUuid is
     * the instance passed to clearFailedDeploymentVm, and vmUuid appears only in the warning text.
     */
    PlatformServiceManager$14(PlatformServiceManager manager, AsyncBackup backup, AsyncBackup[] backups, String instanceUuid, String vmUuid, ErrorCode originalError, ReturnValueCompletion completion) {
        super(backup, backups);
        this.manager = manager;
        this.instanceUuid = instanceUuid;
        this.vmUuid = vmUuid;
        this.originalError = originalError;
        this.completion = completion;
        HasThreadContextAspect.aspectOf().ajc$after$org_fenlario_header_HasThreadContextAspect$1$82d72a2(this);
    }

    private final String instanceUuid;

    private final String vmUuid;

    private final ErrorCode originalError;

    private final ReturnValueCompletion completion;

    @Override
    public void run(MessageReply reply) {
        SetThreadContextAspect.aspectOf().ajc$before$org_fenlario_core_aspect_SetThreadContextAspect$9$53dc98a(this);
        AsyncBackupAspect aspect = AsyncBackupAspect.aspectOf();
        Object[] args = new Object[2];
        args[0] = this;
        args[1] = reply;
        aspect.ajc$around$org_fenlario_core_aspect_AsyncBackupAspect$10$f9de9980(this, new PlatformServiceManager$14$AjcClosure1(args));
    }

    static final void run_aroundBody0(PlatformServiceManager$14 callback, MessageReply reply) {
        // A successful reply records null as the detail. A failed reply records the reply error's
        // details instead.
        if (reply.isSuccess()) {
            callback.manager.clearFailedDeploymentVm(callback.instanceUuid, null);
        } else {
            callback.manager.clearFailedDeploymentVm(callback.instanceUuid, reply.getError().getDetails());
            // The warning puts the original deployment error and the cleanup error side by side,
            // together with the VM and instance uuids.
            PlatformServiceManager.logger.warn(String.format("failed to clean up VM[uuid:%s] after platform service instance[uuid:%s] deployment failure[%s]: %s", callback.vmUuid, callback.instanceUuid, callback.originalError.getReadableDetails(), reply.getError().getReadableDetails()));
        }

        // the deployment still fails with its original error, whatever the cleanup result
        callback.completion.fail(callback.originalError);
    }
}
