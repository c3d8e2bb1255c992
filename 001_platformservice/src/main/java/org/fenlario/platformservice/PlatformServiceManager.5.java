package org.fenlario.platformservice;
import java.util.concurrent.atomic.AtomicReference;
import org.springframework.beans.factory.annotation.Autowired;
import org.fenlario.core.cloudbus.CloudBusCallBack;
import org.fenlario.core.db.DatabaseFacade;
import org.fenlario.core.thread.ChainTask;
import org.fenlario.core.thread.SyncTaskChain;
import org.fenlario.core.thread.ThreadFacade;
import org.fenlario.header.AbstractService;
import org.fenlario.header.core.Completion;
import org.fenlario.header.core.ReturnValueCompletion;
import org.fenlario.header.core.workflow.FlowTrigger;
import org.fenlario.header.errorcode.ErrorCode;
import org.fenlario.header.longjob.SubmitLongJobMsg;
import org.fenlario.header.managementnode.ManagementNodeReadyExtensionPoint;
import org.fenlario.header.message.MessageReply;
import org.fenlario.header.vm.VmInstanceInventory;
import org.fenlario.longjob.LongJobManager;
import org.fenlario.network.service.CollectVmTypeNeedToApplyNetworkServiceExtensionPoint;
import org.fenlario.platformservice.api.APIUploadPlatformServicePackageEvent;
import org.fenlario.platformservice.api.APIUploadPlatformServicePackageMsg;
import org.fenlario.platformservice.api.PlatformServiceInstanceInventory;
import org.fenlario.platformservice.driver.PlatformServiceDriver;
import org.fenlario.utils.Utils;
import org.fenlario.utils.logging.CLogger;

public class PlatformServiceManager extends AbstractService implements ManagementNodeReadyExtensionPoint, CollectVmTypeNeedToApplyNetworkServiceExtensionPoint {
    static final CLogger logger = Utils.getLogger(PlatformServiceManager.class);

    @Autowired
    DatabaseFacade dbf;
    @Autowired
    private ThreadFacade thdf;
    @Autowired
    private LongJobManager longJobMgr;

    /**
     * Deploy step 3 of 6 (55%). It stores the driver in driverRef, and the later steps read it
     * from there, so this step must run before them.
     */
    private void installService(String instanceUuid, AtomicReference<PlatformServiceDriver> driverRef,
                                String managementIp, String mnUsername, FlowTrigger trigger) {
        PlatformServiceInstanceVO vo = getRequiredDeployingInstance(instanceUuid);
        driverRef.set(getDriver(vo.getServiceType()));
        reportInstanceProgress(vo, PlatformServiceOperationState.Running,
                "Install", 3, 6, 55, "install service in VM", null);
        // Progress is saved before the install call, so the Running state is visible while the
        // install is under way.
        dbf.updateAndRefresh(vo);
        driverRef.get().install(managementIp, mnUsername);
        trigger.next();
    }

    /**
     * Step 4 of 6 (75%). The flow moves on only from the asynchronous health callback; a failed
     * check fails the flow.
     */
    private void checkHealthStep(AtomicReference<String> marker, String instanceUuid,
                                 AtomicReference<PlatformServiceDriver> driverRef,
                                 String managementIp, FlowTrigger trigger) {
        // The marker names the running stage, so handleDeployError can record the failure against
        // it.
        marker.set("CheckHealth");
        PlatformServiceInstanceVO vo = getRequiredDeployingInstance(instanceUuid);
        vo.setHealthStatus(PlatformServiceHealthStatus.Checking.toString());
        reportInstanceProgress(vo, PlatformServiceOperationState.Running,
                "CheckHealth", 4, 6, 75, "check service health", null);
        dbf.updateAndRefresh(vo);
        driverRef.get().checkHealth(managementIp,
                new Completion(trigger) {
                    @Override
                    public void success() {
                        trigger.next();
                    }

                    @Override
                    public void fail(ErrorCode errorCode) {
                        trigger.fail(errorCode);
                    }
                });
    }

    private void configureStep(AtomicReference<String> marker, String instanceUuid,
                               AtomicReference<PlatformServiceDriver> driverRef,
                               VmInstanceInventory vm, String managementIp,
                               String mnUsername, String mnPassword, FlowTrigger trigger) {
        marker.set("Configure");
        PlatformServiceInstanceVO vo = getRequiredDeployingInstance(instanceUuid);
        reportInstanceProgress(vo, PlatformServiceOperationState.Running,
                "Configure", 5, 6, 90, "configure service context", null);
        dbf.updateAndRefresh(vo);
        // The configure call is synchronous; the flow advances only once it returns.
        driverRef.get().configureAfterHealthCheck(buildDeployContext(vo, vm, managementIp, mnUsername, mnPassword));
        trigger.next();
    }

    private void finishDeployStep(String instanceUuid,
                                  AtomicReference<PlatformServiceDriver> driverRef,
                                  String managementIp,
                                  AtomicReference<PlatformServiceInstanceInventory> resultHolder,
                                  FlowTrigger trigger) {
        PlatformServiceInstanceVO vo = getRequiredDeployingInstance(instanceUuid);
        refreshVersionIfAvailable(driverRef.get(), vo, managementIp);
        vo.setState(PlatformServiceInstanceState.Deployed.toString());
        vo.setHealthStatus(PlatformServiceHealthStatus.Healthy.toString());
        vo.setLastHealthCheckTime(currentTimestamp());
        reportInstanceProgress(vo, PlatformServiceOperationState.Succeeded,
                "Deployed", 6, 6, 100, "service deployed", null);
        vo.setActiveApiId(null);
        // vo is replaced with the refreshed row, so the returned inventory shows what was
        // persisted.
        vo = dbf.updateAndRefresh(vo);
        // A failure to reconcile the backup schedule is only logged; the deployment still counts
        // as succeeded.
        try {
            reconcileZCenterBackupSchedule(vo);
        } catch (Exception e) {
            logger.warn(String.format("failed to reconcile backup schedule after platform service instance[uuid:%s] deployment: %s",
                    instanceUuid, e.getMessage()));
        }
        resultHolder.set(PlatformServiceInstanceInventory.valueOf(vo));
        trigger.next();
    }

    private void handleDeployError(String instanceUuid, AtomicReference<String> marker,
                                   ReturnValueCompletion<PlatformServiceInstanceInventory> completion,
                                   ErrorCode errorCode) {
        // The row is looked up again by uuid. If it is gone, only the completion is failed.
        PlatformServiceInstanceVO vo = dbf.findByUuid(instanceUuid, PlatformServiceInstanceVO.class);
        if (vo != null) {
            // record the failure at the stage that was running
            reportInstanceProgress(vo, PlatformServiceOperationState.Failed,
                    marker.get(), null, null, null, null, errorCode == null ? null : errorCode.getDetails());
            // activeApiId is cleared on the failure path as well as on success.
            vo.setActiveApiId(null);
            dbf.updateAndRefresh(vo);
        }
        completion.fail(errorCode);
    }

    private void handle(APIUploadPlatformServicePackageMsg msg) {
        APIUploadPlatformServicePackageEvent evt = new APIUploadPlatformServicePackageEvent(msg.getId());
        SubmitLongJobMsg smsg = buildUploadPackageLongJobMsg(msg);
        // The long job's reply drives the API event. A failed reply copies its error onto the
        // event, but the event is published either way. The per-job event callback does nothing.
        longJobMgr.submitLongJob(smsg, new CloudBusCallBack(msg) {
            @Override
            public void run(MessageReply reply) {
                if (!reply.isSuccess()) {
                    evt.setError(reply.getError());
                }
                bus.publish(evt);
            }
        }, jobEvt -> {});
    }

    private void handle(UploadPlatformServicePackageMsg msg) {
        thdf.chainSubmit(new ChainTask(msg) {
            @Override
            public String getSyncSignature() {
                // A fixed signature puts every package upload in one queue, so uploads run one at
                // a time across all messages.
                return "upload-platform-service-package";
            }

            @Override
            public void run(SyncTaskChain chain) {
                // On success the reply goes out with no payload; the returned value is ignored.
                MessageReply reply = new MessageReply();
                uploadPackage(msg, new ReturnValueCompletion<Object>(chain) {
                    @Override
                    public void success(Object returnValue) {
                        bus.reply(msg, reply);
                        // chain.next() must be called on both the success and the failure path, or
                        // every later upload stays queued.
                        chain.next();
                    }

                    @Override
                    public void fail(ErrorCode errorCode) {
                        reply.setError(errorCode);
                        bus.reply(msg, reply);
                        chain.next();
                    }
                });
            }

            @Override
            public String getName() {
                return getSyncSignature();
            }
        });
    }

}
