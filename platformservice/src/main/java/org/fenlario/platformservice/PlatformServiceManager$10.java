/*
 * Handles the reply to a create-VM request sent during a platform service deploy. On failure it
 * marks the deploy failed at step CreateVm and fails the release completion. On success it stores
 * the new VM's UUID, reports WaitSsh progress and saves the instance. It then passes the VM
 * inventory, the request's language and its management credentials to the next stage. Each reply
 * first gets thread-context before advice and then runs inside the async-backup advice.
 */
package org.fenlario.platformservice;

import org.fenlario.core.aspect.AsyncBackupAspect;
import org.fenlario.core.aspect.SetThreadContextAspect;
import org.fenlario.core.cloudbus.CloudBusCallBack;
import org.fenlario.header.HasThreadContextAspect;
import org.fenlario.header.core.AsyncBackup;
import org.fenlario.header.core.ReturnValueCompletion;
import org.fenlario.header.message.MessageReply;
import org.fenlario.header.vm.CreateVmInstanceReply;
import org.fenlario.platformservice.api.APIDeployPlatformServiceMsg;

class PlatformServiceManager$10 extends CloudBusCallBack {
    final PlatformServiceManager manager;
    private final PlatformServiceInstanceVO instance;
    /**
     * The completion of the whole deploy; the failure path here fails it, and the success path
     * hands it on to the next stage.
     */
    private final ReturnValueCompletion releaseCompletion;
    /**
     * The original deploy request, read only on success for the language and management
     * credentials.
     */
    private final APIDeployPlatformServiceMsg msg;

    PlatformServiceManager$10(PlatformServiceManager manager, AsyncBackup parent, AsyncBackup[] backups, PlatformServiceInstanceVO instance, ReturnValueCompletion releaseCompletion, APIDeployPlatformServiceMsg msg) {
        super(parent, backups);
        this.manager = manager;
        this.instance = instance;
        this.releaseCompletion = releaseCompletion;
        this.msg = msg;
        HasThreadContextAspect.aspectOf().ajc$after$org_fenlario_header_HasThreadContextAspect$1$82d72a2(this);
    }

    public void run(MessageReply reply) {
        SetThreadContextAspect.aspectOf().ajc$before$org_fenlario_core_aspect_SetThreadContextAspect$9$53dc98a(this);
        Object[] args = new Object[]{this, reply};
        // the real body runs inside the async backup advice
        AsyncBackupAspect.aspectOf().ajc$around$org_fenlario_core_aspect_AsyncBackupAspect$10$f9de9980(this,
                new PlatformServiceManager$10$AjcClosure1(args));
    }

    static final void run_aroundBody0(PlatformServiceManager$10 ajc$this, MessageReply reply) {
        // Reloads the captured instance before changing it, so the failure mark or the VM UUID is
        // applied to the reloaded instance and not to the object captured when the callback was
        // built.
        PlatformServiceInstanceVO current = ajc$this.manager.dbf.reload(ajc$this.instance);
        if (!reply.isSuccess()) {
            ajc$this.manager.markDeployFailed(current, "CreateVm", reply.getError().getDetails(), true);
            // The early return keeps the cast to CreateVmInstanceReply below on the success path
            // only.
            ajc$this.releaseCompletion.fail(reply.getError());
            return;
        }
        // The reply is assumed to be a CreateVmInstanceReply; its inventory supplies both the UUID
        // stored here and the VM handed to the next stage.
        CreateVmInstanceReply cr = (CreateVmInstanceReply) reply.castReply();
        current.setVmInstanceUuid(cr.getInventory().getUuid());
        // The stage name WaitSsh is the same step name the SSH-wait completion uses when it
        // reports a failure.
        ajc$this.manager.reportInstanceProgress(current, PlatformServiceOperationState.Running, "WaitSsh", 2, 6, 35,
                "wait service VM SSH ready", null);
        // The reassigned current is the persisted instance, and its UUID identifies the instance
        // to the next stage.
        current = ajc$this.manager.dbf.updateAndRefresh(current);
        // access$17 receives releaseCompletion, so on success this callback leaves completing the
        // deploy to the later stages.
        PlatformServiceManager.access$17(ajc$this.manager, current.getUuid(), cr.getInventory(), ajc$this.msg.getLanguage(),
                ajc$this.msg.getMnUsername(), ajc$this.msg.getMnPassword(), ajc$this.releaseCompletion);
    }
}
