package org.fenlario.platformservice;

import java.util.Arrays;
import java.util.Collections;
import java.util.Objects;
import org.springframework.beans.factory.annotation.Autowired;
import org.fenlario.core.Platform;
import org.fenlario.core.cloudbus.CloudBus;
import org.fenlario.core.cloudbus.CloudBusCallBack;
import org.fenlario.core.db.DatabaseFacade;
import org.fenlario.core.db.Q;
import org.fenlario.core.db.SQL;
import org.fenlario.core.thread.ChainTask;
import org.fenlario.core.thread.SyncTaskChain;
import org.fenlario.core.thread.ThreadFacade;
import org.fenlario.header.AbstractService;
import org.fenlario.header.core.Completion;
import org.fenlario.header.core.ReturnValueCompletion;
import org.fenlario.header.errorcode.ErrorCode;
import org.fenlario.header.image.ImageDeletionMsg;
import org.fenlario.header.image.ImageDeletionPolicyManager;
import org.fenlario.header.image.ImageVO;
import org.fenlario.header.managementnode.ManagementNodeReadyExtensionPoint;
import org.fenlario.header.message.MessageReply;
import org.fenlario.header.scheduler.SchedulerJobSchedulerTriggerRefVO;
import org.fenlario.header.scheduler.SchedulerJobSchedulerTriggerRefVO_;
import org.fenlario.header.scheduler.SchedulerJobVO;
import org.fenlario.header.scheduler.SchedulerTriggerVO;
import org.fenlario.header.vm.DestroyVmInstanceMsg;
import org.fenlario.header.vm.VmInstanceDeletionPolicyManager;
import org.fenlario.header.vm.VmInstanceInventory;
import org.fenlario.header.vm.VmInstanceVO;
import org.fenlario.header.vo.ResourceVO_;
import org.fenlario.network.service.CollectVmTypeNeedToApplyNetworkServiceExtensionPoint;
import org.fenlario.platformservice.api.APIDeletePlatformServicePackageEvent;
import org.fenlario.platformservice.api.APIDeletePlatformServicePackageMsg;
import org.fenlario.platformservice.api.APIGetPlatformServiceVmInstancesMsg;
import org.fenlario.platformservice.api.APIGetPlatformServiceVmInstancesReply;
import org.fenlario.platformservice.api.APIUndeployPlatformServiceEvent;
import org.fenlario.platformservice.api.APIUndeployPlatformServiceMsg;
import org.fenlario.platformservice.api.PlatformServiceInstanceInventory;
import org.fenlario.platformservice.driver.PlatformServiceDriver;
import org.fenlario.scheduler.CreateSchedulerJobMsg;
import org.fenlario.scheduler.CreateSchedulerTriggerMsg;
import org.fenlario.scheduler.DeleteSchedulerJobMsg;
import org.fenlario.scheduler.DeleteSchedulerTriggerMsg;

/**
 * Handles undeploying platform service instances, deleting packages and listing an instance's VM.
 * Undeploy and delete requests are queued per target uuid, so two requests on the same instance or
 * package never run at once.
 */
public class PlatformServiceManager extends AbstractService implements
        ManagementNodeReadyExtensionPoint,
        CollectVmTypeNeedToApplyNetworkServiceExtensionPoint {
    /**
     * The timeout set on every scheduler job and trigger create or delete message sent from this
     * class.
     */
    private static final long ZCENTER_BACKUP_SCHEDULER_OPERATION_TIMEOUT;

    @Autowired
    CloudBus bus;
    @Autowired
    DatabaseFacade dbf;
    @Autowired
    private ThreadFacade thdf;

    private void completeHealthCheckSuccess(String instanceUuid, PlatformServiceDriver driver, String ip, ReturnValueCompletion<PlatformServiceInstanceInventory> completion) {
        PlatformServiceInstanceVO vo = dbf.findByUuid(instanceUuid, PlatformServiceInstanceVO.class);
        if (vo == null) {
            completion.fail(Platform.operr("platform service instance[uuid:%s] not found", instanceUuid));
            return;
        }
        // If the instance left Deployed while the check ran, for example because undeploy started,
        // the health result is dropped rather than written. The active api id is still cleared.
        if (!Objects.equals(vo.getState(), PlatformServiceInstanceState.Deployed.toString())) {
            vo.setActiveApiId(null);
            dbf.updateAndRefresh(vo);
            completion.fail(Platform.operr("platform service instance[uuid:%s] state changed to [%s], skip health result update",
                    vo.getUuid(), vo.getState()));
            return;
        }
        vo.setHealthStatus(PlatformServiceHealthStatus.Healthy.toString());
        // Health status, version, check time and progress are all set on the same entity and saved
        // by the single updateAndRefresh below.
        refreshVersionIfAvailable(driver, vo, ip);
        vo.setLastHealthCheckTime(currentTimestamp());
        reportInstanceProgress(vo, PlatformServiceOperationState.Succeeded, "CheckHealth", 1, 1, 100, "service is healthy", null);
        vo.setActiveApiId(null);
        completion.success(PlatformServiceInstanceInventory.valueOf(dbf.updateAndRefresh(vo)));
    }

    private void completeHealthCheckFailure(String instanceUuid, ErrorCode errorCode, ReturnValueCompletion<PlatformServiceInstanceInventory> completion) {
        PlatformServiceInstanceVO vo = dbf.findByUuid(instanceUuid, PlatformServiceInstanceVO.class);
        // A missing row only fails the completion. An instance that is no longer Deployed keeps
        // its health fields, but its active api id is still cleared.
        if (vo != null) {
            if (Objects.equals(vo.getState(), PlatformServiceInstanceState.Deployed.toString())) {
                vo.setHealthStatus(PlatformServiceHealthStatus.Unhealthy.toString());
                vo.setLastHealthCheckTime(currentTimestamp());
                reportInstanceProgress(vo, PlatformServiceOperationState.Failed, "CheckHealth", 1, 1, 100, "service is unhealthy", errorCode.getDetails());
            }
            vo.setActiveApiId(null);
            dbf.updateAndRefresh(vo);
        }
        completion.fail(errorCode);
    }

    private void handle(APIUndeployPlatformServiceMsg msg) {
        thdf.chainSubmit(new ChainTask(msg) {
            @Override
            public String getSyncSignature() {
                // Serializes undeploys of the same instance; different instances run in parallel.
                return msg.getUuid();
            }

            @Override
            public void run(SyncTaskChain chain) {
                APIUndeployPlatformServiceEvent evt = new APIUndeployPlatformServiceEvent(msg.getId());
                undeploy(msg, new ReturnValueCompletion<PlatformServiceInstanceInventory>(msg) {
                    @Override
                    public void success(PlatformServiceInstanceInventory returnValue) {
                        evt.setInventory(returnValue);
                        bus.publish(evt);
                        // chain.next() must run on both paths, or later tasks with the same
                        // instance uuid never start.
                        chain.next();
                    }

                    @Override
                    public void fail(ErrorCode errorCode) {
                        evt.setError(errorCode);
                        bus.publish(evt);
                        chain.next();
                    }
                });
            }

            @Override
            public String getName() {
                return "undeploy-platform-service";
            }
        });
    }

    private void undeploy(APIUndeployPlatformServiceMsg msg, ReturnValueCompletion<PlatformServiceInstanceInventory> completion) {
        String instanceUuid = msg.getUuid();
        PlatformServiceInstanceVO vo = dbf.findByUuid(instanceUuid, PlatformServiceInstanceVO.class);
        if (vo == null) {
            completion.fail(Platform.operr("platform service instance[uuid:%s] not found", instanceUuid));
            return;
        }
        // The Undeploying state and the api id are saved before the VM is touched, so the ongoing
        // operation is visible while the destroy runs.
        vo.setState(PlatformServiceInstanceState.Undeploying.toString());
        vo.setActiveApiId(msg.getId());
        reportInstanceProgress(vo, PlatformServiceOperationState.Running, "DestroyVm", 1, 1, 30, "destroy service VM", null);
        vo = dbf.updateAndRefresh(vo);
        // No VM uuid, or a VM row that is already gone, skips the destroy and goes straight to
        // removal. A repeated undeploy after a partial failure therefore still completes.
        if (vo.getVmInstanceUuid() == null || !Q.New(VmInstanceVO.class).eq(ResourceVO_.uuid, vo.getVmInstanceUuid()).isExists()) {
            removeUndeployed(vo, new ReturnValueCompletion<PlatformServiceInstanceInventory>(completion) {
                @Override
                public void success(PlatformServiceInstanceInventory returnValue) {
                    completion.success(returnValue);
                }

                @Override
                public void fail(ErrorCode errorCode) {
                    completion.fail(errorCode);
                }
            });
            return;
        }
        DestroyVmInstanceMsg dmsg = new DestroyVmInstanceMsg();
        dmsg.setVmInstanceUuid(vo.getVmInstanceUuid());
        dmsg.setDeletionPolicy(VmInstanceDeletionPolicyManager.VmInstanceDeletionPolicy.Direct);
        bus.makeTargetServiceIdByResourceUuid(dmsg, "vmInstance", vo.getVmInstanceUuid());
        // vo is reassigned above, so the callback needs an effectively final copy.
        PlatformServiceInstanceVO finalVo = vo;
        bus.send(dmsg, new CloudBusCallBack(completion) {
            @Override
            public void run(MessageReply r) {
                if (!r.isSuccess()) {
                    // On a destroy failure the instance row stays, left in Undeploying.
                    completion.fail(r.getError());
                    return;
                }
                removeUndeployed(finalVo, completion);
            }
        });
    }

    private void removeUndeployed(PlatformServiceInstanceVO vo, ReturnValueCompletion<PlatformServiceInstanceInventory> completion) {
        // Backup schedule cleanup runs before the row is removed. If cleanup fails the row stays,
        // and the undeploy can be retried.
        cleanupZCenterBackupSchedule(vo, new Completion(completion) {
            @Override
            public void success() {
                dbf.remove(vo);
                // Success carries no inventory because the instance no longer exists.
                completion.success(null);
            }

            @Override
            public void fail(ErrorCode errorCode) {
                completion.fail(errorCode);
            }
        });
    }

    private void ensureZCenterBackupTrigger(PlatformServiceInstanceVO instance, String triggerUuid, Completion completion) {
        // Uses a fixed trigger uuid, so a second call finds the trigger and updates it in place
        // instead of creating a duplicate.
        if (Q.New(SchedulerTriggerVO.class).eq(ResourceVO_.uuid, triggerUuid).isExists()) {
            updateZCenterBackupTrigger(instance, triggerUuid);
            completion.success();
            return;
        }

        CreateSchedulerTriggerMsg msg = new CreateSchedulerTriggerMsg();
        msg.setUuid(triggerUuid);
        msg.setName(String.format("zcenter-backup-%s-daily", instance.getName()));
        msg.setDescription(String.format("daily ZCenter backup trigger for platform service instance[uuid:%s]",
                instance.getUuid()));
        msg.setSchedulerType("cron");
        msg.setCron(zcenterBackupSchedulerCron());
        // Zero repeat count on a cron trigger; firing is driven by the cron expression.
        msg.setRepeatCount(0);
        msg.setAccountUuid("36c27e8ff05c4780bf6d2fa65700f22e");
        msg.setTimeout(ZCENTER_BACKUP_SCHEDULER_OPERATION_TIMEOUT);
        bus.makeTargetServiceIdByResourceUuid(msg, "scheduler", triggerUuid);
        bus.send(msg, new CloudBusCallBack(completion) {
            @Override
            public void run(MessageReply reply) {
                if (!reply.isSuccess()) {
                    completion.fail(reply.getError());
                    return;
                }
                completion.success();
            }
        });
    }

    private void ensureZCenterBackupJob(PlatformServiceInstanceVO instance, String jobUuid, Completion completion) {
        // Same idempotence rule as the trigger: an existing job with this uuid is updated, not
        // recreated.
        if (Q.New(SchedulerJobVO.class).eq(ResourceVO_.uuid, jobUuid).isExists()) {
            updateZCenterBackupJob(instance, jobUuid);
            completion.success();
            return;
        }

        CreateSchedulerJobMsg msg = new CreateSchedulerJobMsg();
        msg.setUuid(jobUuid);
        msg.setName(String.format("zcenter-backup-%s", instance.getName()));
        msg.setDescription(String.format("daily ZCenter backup job for platform service instance[uuid:%s]",
                instance.getUuid()));
        msg.setTargetResourceUuid(instance.getUuid());
        msg.setType("zcenterBackup");
        msg.setParameters(zcenterBackupJobParameters());
        msg.setAccountUuid("36c27e8ff05c4780bf6d2fa65700f22e");
        msg.setTimeout(ZCENTER_BACKUP_SCHEDULER_OPERATION_TIMEOUT);
        bus.makeTargetServiceIdByResourceUuid(msg, "scheduler", jobUuid);
        bus.send(msg, new CloudBusCallBack(completion) {
            @Override
            public void run(MessageReply reply) {
                if (!reply.isSuccess()) {
                    completion.fail(reply.getError());
                    return;
                }
                completion.success();
            }
        });
    }

    private void cleanupZCenterBackupSchedule(PlatformServiceInstanceVO instance, Completion completion) {
        // Only ZCenter instances get a backup schedule; everything else, including null, succeeds
        // at once.
        if (instance == null || !"ZCenter".equals(instance.getServiceType())) {
            completion.success();
            return;
        }

        cleanupZCenterBackupSchedule(instance.getUuid(), completion);
    }

    private void cleanupZCenterBackupSchedule(String instanceUuid, Completion completion) {
        // The job and trigger uuids are derived from the instance uuid instead of being stored.
        // These prefix strings must match whatever was used when the schedule was created, or
        // cleanup will not find it.
        String jobUuid = deterministicUuid("zcenter-backup-job-" + instanceUuid);
        String triggerUuid = deterministicUuid("zcenter-backup-trigger-" + instanceUuid);
        cleanupZCenterBackupSchedule(instanceUuid, jobUuid, triggerUuid, completion);
    }

    private void cleanupZCenterBackupSchedule(String instanceUuid, String jobUuid, String triggerUuid, Completion completion) {
        // The job goes first. The trigger step below keeps any trigger a job still refers to, so
        // deleting this job first stops it from holding its own trigger back.
        cleanupZCenterBackupJob(instanceUuid, jobUuid, new Completion(null) {
            @Override
            public void success() {
                cleanupZCenterBackupTrigger(instanceUuid, triggerUuid, completion);
            }

            @Override
            public void fail(ErrorCode errorCode) {
                completion.fail(errorCode);
            }
        });
    }

    private void cleanupZCenterBackupJob(String instanceUuid, String jobUuid, Completion completion) {
        // An absent job counts as success, which makes repeated cleanup harmless.
        if (!Q.New(SchedulerJobVO.class).eq(ResourceVO_.uuid, jobUuid).isExists()) {
            completion.success();
            return;
        }

        DeleteSchedulerJobMsg msg = new DeleteSchedulerJobMsg();
        msg.setUuid(jobUuid);
        msg.setTimeout(ZCENTER_BACKUP_SCHEDULER_OPERATION_TIMEOUT);
        bus.makeTargetServiceIdByResourceUuid(msg, "scheduler", jobUuid);
        bus.send(msg, new CloudBusCallBack(null) {
            @Override
            public void run(MessageReply reply) {
                if (!reply.isSuccess()) {
                    completion.fail(reply.getError());
                    return;
                }
                completion.success();
            }
        });
    }

    private void cleanupZCenterBackupTrigger(String instanceUuid, String triggerUuid, Completion completion) {
        // An absent trigger counts as success as well.
        if (!Q.New(SchedulerTriggerVO.class).eq(ResourceVO_.uuid, triggerUuid).isExists()) {
            completion.success();
            return;
        }

        // keep the trigger while any scheduler job is still bound to it
        boolean triggerStillUsed = Q.New(SchedulerJobSchedulerTriggerRefVO.class)
                .eq(SchedulerJobSchedulerTriggerRefVO_.schedulerTriggerUuid, triggerUuid)
                .isExists();
        if (triggerStillUsed) {
            completion.success();
            return;
        }

        DeleteSchedulerTriggerMsg msg = new DeleteSchedulerTriggerMsg();
        msg.setUuid(triggerUuid);
        msg.setTimeout(ZCENTER_BACKUP_SCHEDULER_OPERATION_TIMEOUT);
        bus.makeTargetServiceIdByResourceUuid(msg, "scheduler", triggerUuid);
        bus.send(msg, new CloudBusCallBack(null) {
            @Override
            public void run(MessageReply reply) {
                if (!reply.isSuccess()) {
                    completion.fail(reply.getError());
                    return;
                }
                completion.success();
            }
        });
    }

    private void handle(APIDeletePlatformServicePackageMsg msg) {
        thdf.chainSubmit(new ChainTask(msg) {
            @Override
            public String getSyncSignature() {
                // Serializes deletes of the same package.
                return msg.getUuid();
            }

            @Override
            public void run(SyncTaskChain chain) {
                APIDeletePlatformServicePackageEvent evt = new APIDeletePlatformServicePackageEvent(msg.getId());
                deletePackage(msg, new Completion(msg, chain) {
                    @Override
                    public void success() {
                        bus.publish(evt);
                        chain.next();
                    }

                    @Override
                    public void fail(ErrorCode errorCode) {
                        evt.setError(errorCode);
                        bus.publish(evt);
                        chain.next();
                    }
                });
            }

            @Override
            public String getName() {
                return "delete-platform-service-package";
            }
        });
    }

    private void deletePackage(APIDeletePlatformServicePackageMsg msg, Completion completion) {
        String packageUuid = msg.getUuid();
        PlatformServicePackageVO vo = dbf.findByUuid(packageUuid, PlatformServicePackageVO.class);
        if (vo == null) {
            // Deleting a package that no longer exists succeeds, so a repeated delete does not
            // report an error.
            completion.success();
            return;
        }
        // Only packages that have finished uploading, or whose upload failed, may be deleted.
        if (!Arrays.asList(
                PlatformServicePackageStatus.Uploaded.toString(),
                PlatformServicePackageStatus.UploadFailed.toString()).contains(vo.getStatus())) {
            completion.fail(Platform.operr("platform service package[uuid:%s] is in status[%s], cannot be deleted now",
                    vo.getUuid(), vo.getStatus()));
            return;
        }
        ErrorCode usedError = validatePackageNotUsed(vo);
        if (usedError != null) {
            completion.fail(usedError);
            return;
        }

        // Kept so a failed image deletion can put the package back into the exact status it had,
        // Uploaded or UploadFailed.
        String originalStatus = vo.getStatus();
        // Conditional update acting as compare-and-set. It moves to Deleting only if the status is
        // still Uploaded or UploadFailed, closing the gap between the read above and this write.
        int updated = SQL.New(PlatformServicePackageVO.class)
                .eq(ResourceVO_.uuid, vo.getUuid())
                .in(PlatformServicePackageVO_.status, Arrays.asList(
                        PlatformServicePackageStatus.Uploaded.toString(),
                        PlatformServicePackageStatus.UploadFailed.toString()))
                .set(PlatformServicePackageVO_.status, PlatformServicePackageStatus.Deleting.toString())
                .set(PlatformServicePackageVO_.activeApiId, msg.getId())
                .update();
        // Zero rows updated means another request changed or removed the package after the first
        // check. A missing row is reported with status Deleted.
        if (updated != 1) {
            PlatformServicePackageVO current = dbf.findByUuid(packageUuid, PlatformServicePackageVO.class);
            completion.fail(Platform.operr("platform service package[uuid:%s] is in status[%s], cannot be deleted now",
                    packageUuid, current == null ? "Deleted" : current.getStatus()));
            return;
        }
        // Re-read because the in-memory entity still holds the status from before the SQL update.
        vo = dbf.findByUuid(packageUuid, PlatformServicePackageVO.class);
        reportPackageProgress(vo, PlatformServiceOperationState.Running, "DeleteImage", 1, 1, 30, "delete platform service image", null);
        vo = dbf.updateAndRefresh(vo);
        // No image, or an image that is already gone, skips the image deletion, and local cleanup
        // and row removal follow directly.
        if (vo.getImageUuid() == null || !Q.New(ImageVO.class).eq(ResourceVO_.uuid, vo.getImageUuid()).isExists()) {
            // Related records are cleaned up before the package row is removed.
            removeUndeployedInstances(vo.getUuid());
            cleanupUploadedPackageFileFromTags(vo.getUuid());
            dbf.remove(vo);
            completion.success();
            return;
        }

        ImageDeletionMsg dmsg = new ImageDeletionMsg();
        dmsg.setImageUuid(vo.getImageUuid());
        dmsg.setDeletionPolicy(ImageDeletionPolicyManager.ImageDeletionPolicy.Direct.toString());
        bus.makeTargetServiceIdByResourceUuid(dmsg, "image", vo.getImageUuid());
        PlatformServicePackageVO finalVo = vo;
        bus.send(dmsg, new CloudBusCallBack(completion) {
            @Override
            public void run(MessageReply r) {
                if (!r.isSuccess()) {
                    // restore the status the package had before deletion started
                    int rollbackUpdated = SQL.New(PlatformServicePackageVO.class)
                            .eq(ResourceVO_.uuid, finalVo.getUuid())
                            .eq(PlatformServicePackageVO_.status, PlatformServicePackageStatus.Deleting.toString())
                            .set(PlatformServicePackageVO_.status, originalStatus)
                            .set(PlatformServicePackageVO_.activeApiId, null)
                            .update();
                    // Failure progress is reported only when this request actually performed the
                    // rollback.
                    if (rollbackUpdated == 1) {
                        PlatformServicePackageVO failed = dbf.findByUuid(finalVo.getUuid(), PlatformServicePackageVO.class);
                        reportPackageProgress(failed, PlatformServiceOperationState.Failed, "DeleteImage", 1, 1, 0,
                                "delete platform service image", r.getError().getDetails());
                    }
                    // The caller sees the image error whether or not the rollback applied.
                    completion.fail(r.getError());
                    return;
                }
                // Same cleanup order as the no-image path: related records, then uploaded file
                // tags, then the package row.
                removeUndeployedInstances(finalVo.getUuid());
                cleanupUploadedPackageFileFromTags(finalVo.getUuid());
                dbf.remove(finalVo);
                completion.success();
            }
        });
    }

    private void handle(APIGetPlatformServiceVmInstancesMsg msg) {
        APIGetPlatformServiceVmInstancesReply reply = new APIGetPlatformServiceVmInstancesReply();
        PlatformServiceInstanceVO vo = dbf.findByUuid(msg.getUuid(), PlatformServiceInstanceVO.class);
        // A missing instance or an instance without a VM yields a successful reply with no
        // inventories, not an error.
        if (vo == null || vo.getVmInstanceUuid() == null) {
            bus.reply(msg, reply);
            return;
        }
        VmInstanceVO vm = dbf.findByUuid(vo.getVmInstanceUuid(), VmInstanceVO.class);
        // A VM uuid whose row is gone also gives an empty reply; at most one VM is ever returned.
        if (vm != null) {
            reply.setInventories(Collections.singletonList(VmInstanceInventory.valueOf(vm)));
        }
        bus.reply(msg, reply);
    }

}
