package org.fenlario.platformservice;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.fenlario.core.Platform;
import org.fenlario.core.cloudbus.CloudBus;
import org.fenlario.core.cloudbus.CloudBusCallBack;
import org.fenlario.core.db.DatabaseFacade;
import org.fenlario.core.db.Q;
import org.fenlario.core.progress.ActionProgressService;
import org.fenlario.header.AbstractService;
import org.fenlario.header.core.Completion;
import org.fenlario.header.core.NopeCompletion;
import org.fenlario.header.errorcode.ErrorCode;
import org.fenlario.header.managementnode.ManagementNodeReadyExtensionPoint;
import org.fenlario.header.message.MessageReply;
import org.fenlario.header.scheduler.SchedulerJobSchedulerTriggerRefVO;
import org.fenlario.header.scheduler.SchedulerJobSchedulerTriggerRefVO_;
import org.fenlario.header.scheduler.SchedulerJobVO;
import org.fenlario.header.scheduler.SchedulerJobVO_;
import org.fenlario.header.scheduler.SchedulerTriggerVO;
import org.fenlario.header.vm.VmInstanceInventory;
import org.fenlario.header.vm.VmInstanceVO;
import org.fenlario.header.vm.VmNicHelper;
import org.fenlario.header.vm.VmNicInventory;
import org.fenlario.header.vo.ResourceVO_;
import org.fenlario.network.service.CollectVmTypeNeedToApplyNetworkServiceExtensionPoint;
import org.fenlario.platformservice.api.APIDeletePlatformServicePackageEvent;
import org.fenlario.platformservice.api.APIDeletePlatformServicePackageMsg;
import org.fenlario.platformservice.api.APIGetPlatformServiceVmInstancesMsg;
import org.fenlario.platformservice.api.APIGetPlatformServiceVmInstancesReply;
import org.fenlario.scheduler.AddSchedulerJobToSchedulerTriggerMsg;
import org.fenlario.scheduler.SchedulerFacade;
import org.fenlario.utils.gson.JSONObjectUtil;

public class PlatformServiceManager extends AbstractService implements ManagementNodeReadyExtensionPoint, CollectVmTypeNeedToApplyNetworkServiceExtensionPoint {
    private static final String ZCENTER_BACKUP_JOB_CLASS_NAME = ZCenterBackupSchedulerJob.class.getName();
    /**
     * 120 s, that is 120000 ms, applied to the bind message below.
     */
    private static final long ZCENTER_BACKUP_SCHEDULER_OPERATION_TIMEOUT = TimeUnit.SECONDS.toMillis(120);
    @Autowired
    CloudBus bus;
    @Autowired
    DatabaseFacade dbf;
    @Autowired
    private SchedulerFacade schedulerFacade;

    private void updateZCenterBackupTrigger(PlatformServiceInstanceVO vo, String triggerUuid) {
        SchedulerTriggerVO trigger = dbf.findByUuid(triggerUuid, SchedulerTriggerVO.class);
        if (trigger == null) {
            return;
        }
        String cron = zcenterBackupSchedulerCron();
        // Compared before setCron overwrites the value; computed afterwards it would always be
        // false and a new cron would never be pushed to the scheduler.
        boolean changed = !java.util.Objects.equals(trigger.getCron(), cron);
        trigger.setName(String.format("zcenter-backup-%s-daily", vo.getName()));
        trigger.setDescription(String.format("daily ZCenter backup trigger for platform service instance[uuid:%s]", vo.getUuid()));
        trigger.setSchedulerType("cron");
        trigger.setCron(cron);
        trigger.setRepeatCount(0);
        dbf.update(trigger);
        // Only a cron change reschedules the bound jobs. Name and description edits are written to
        // the row without touching the running schedule.
        if (changed) {
            List<String> jobUuids = Q.New(SchedulerJobSchedulerTriggerRefVO.class)
                    .select(SchedulerJobSchedulerTriggerRefVO_.schedulerJobUuid)
                    .eq(SchedulerJobSchedulerTriggerRefVO_.schedulerTriggerUuid, triggerUuid)
                    .listValues();
            schedulerFacade.handleJobUpdated(jobUuids, Collections.emptyList(), false);
        }
    }

    private void ensureZCenterBackupJob(PlatformServiceInstanceVO vo, String jobUuid, Completion completion) {
        // The caller supplies the job UUID, so repeated calls update one job instead of creating
        // duplicates.
        if (dbf.isExist(jobUuid, SchedulerJobVO.class)) {
            updateZCenterBackupJob(vo, jobUuid);
            completion.success();
            return;
        }

        ZCenterBackupSchedulerJob schedulerJob = new ZCenterBackupSchedulerJob();
        schedulerJob.updateSchedulerJob(zcenterBackupJobParameters());

        SchedulerJobVO job = new SchedulerJobVO();
        job.setUuid(jobUuid);
        job.setName(String.format("zcenter-backup-%s", vo.getName()));
        job.setDescription(String.format("daily ZCenter backup job for platform service instance[uuid:%s]", vo.getUuid()));
        job.setTargetResourceUuid(vo.getUuid());
        job.setJobClassName(ZCENTER_BACKUP_JOB_CLASS_NAME);
        job.setJobData(JSONObjectUtil.toJsonString(schedulerJob));
        dbf.persist(job);
        completion.success();
    }

    private void updateZCenterBackupJob(PlatformServiceInstanceVO vo, String jobUuid) {
        SchedulerJobVO jobVO = dbf.findByUuid(jobUuid, SchedulerJobVO.class);
        if (jobVO == null) {
            return;
        }
        // Existing job data is read back and only the parameters are refreshed, keeping any other
        // stored fields.
        ZCenterBackupSchedulerJob job = JSONObjectUtil.toObject(jobVO.getJobData(), ZCenterBackupSchedulerJob.class);
        job.updateSchedulerJob(zcenterBackupJobParameters());
        jobVO.setName(String.format("zcenter-backup-%s", vo.getName()));
        jobVO.setDescription(String.format("daily ZCenter backup job for platform service instance[uuid:%s]", vo.getUuid()));
        jobVO.setTargetResourceUuid(vo.getUuid());
        jobVO.setJobData(JSONObjectUtil.toJsonString(job));
        dbf.update(jobVO);
        schedulerFacade.handleJobUpdated(new ArrayList<>(Collections.singletonList(jobUuid)), Collections.emptyList(), false);
    }

    private Map<String, String> zcenterBackupJobParameters() {
        Map<String, String> params = new HashMap<>();
        params.put("localBackupDir", zcenterBackupLocalDir());
        return params;
    }

    final void attachZCenterBackupSchedule(PlatformServiceInstanceVO vo, String jobUuid, String triggerUuid) {
        // Re-running this for an already bound pair sends nothing, so callers can invoke it on
        // every pass.
        if (zcenterBackupScheduleAttached(jobUuid, triggerUuid)) {
            return;
        }

        AddSchedulerJobToSchedulerTriggerMsg msg = new AddSchedulerJobToSchedulerTriggerMsg();
        msg.setSchedulerJobUuid(jobUuid);
        msg.setSchedulerTriggerUuid(triggerUuid);
        msg.setTimeout(ZCENTER_BACKUP_SCHEDULER_OPERATION_TIMEOUT);
        bus.makeTargetServiceIdByResourceUuid(msg, "scheduler", jobUuid);
        bus.send(msg, new CloudBusCallBack(null) {
            @Override
            public void run(MessageReply reply) {
                // A failed reply does not prove the bind failed: if the job/trigger ref row exists
                // anyway, the schedule is kept as is. Only when the ref is absent is the job and
                // trigger removed.
                if (reply.isSuccess() || zcenterBackupScheduleAttached(jobUuid, triggerUuid)) {
                    return;
                }
                // drop the half-built schedule so a later pass can rebuild it
                cleanupZCenterBackupSchedule(vo.getUuid(), jobUuid, triggerUuid, new NopeCompletion());
            }
        });
    }

    private boolean zcenterBackupScheduleAttached(String jobUuid, String triggerUuid) {
        return Q.New(SchedulerJobSchedulerTriggerRefVO.class)
                .eq(SchedulerJobSchedulerTriggerRefVO_.schedulerJobUuid, jobUuid)
                .eq(SchedulerJobSchedulerTriggerRefVO_.schedulerTriggerUuid, triggerUuid)
                .isExists();
    }

    private void cleanupZCenterBackupSchedule(PlatformServiceInstanceVO vo, Completion completion) {
        cleanupZCenterBackupSchedule(vo.getUuid(), completion);
    }

    private void cleanupZCenterBackupSchedule(String instanceUuid, Completion completion) {
        String jobUuid = Q.New(SchedulerJobVO.class)
                .select(ResourceVO_.uuid)
                .eq(SchedulerJobVO_.jobClassName, ZCENTER_BACKUP_JOB_CLASS_NAME)
                .eq(SchedulerJobVO_.targetResourceUuid, instanceUuid)
                .findValue();
        // The trigger UUID is not looked up but recomputed from the instance UUID. The prefix must
        // match the one used wherever the trigger is created, or cleanup removes nothing.
        String triggerUuid = deterministicUuid("zcenter-backup-trigger-" + instanceUuid);
        cleanupZCenterBackupSchedule(instanceUuid, jobUuid, triggerUuid, completion);
    }

    /**
     * The job is removed first and the trigger only after that succeeds; a job failure goes
     * straight to the caller and leaves the trigger in place.
     */
    private void cleanupZCenterBackupSchedule(String instanceUuid, String jobUuid, String triggerUuid, Completion completion) {
        cleanupZCenterBackupJob(instanceUuid, jobUuid, new Completion(completion) {
            @Override
            public void fail(ErrorCode err) {
                completion.fail(err);
            }

            @Override
            public void success() {
                cleanupZCenterBackupTrigger(instanceUuid, triggerUuid, completion);
            }
        });
    }

    private void cleanupZCenterBackupJob(String instanceUuid, String jobUuid, Completion completion) {
        // No job found (findValue gives null) or already gone counts as success, so the trigger is
        // still cleaned up.
        if (jobUuid == null || !dbf.isExist(jobUuid, SchedulerJobVO.class)) {
            completion.success();
            return;
        }

        dbf.removeByPrimaryKey(jobUuid, SchedulerJobVO.class);
        completion.success();
    }

    private void cleanupZCenterBackupTrigger(String instanceUuid, String triggerUuid, Completion completion) {
        // A missing trigger is success, so a trigger removed earlier in the same pass is a no-op
        // here.
        if (!dbf.isExist(triggerUuid, SchedulerTriggerVO.class)) {
            completion.success();
            return;
        }
        dbf.removeByPrimaryKey(triggerUuid, SchedulerTriggerVO.class);
        completion.success();
    }

    /**
     * Reconciles all ZCenter backup schedules with the desired state: jobs whose target is no
     * longer a Deployed ZCenter instance are removed, then any trigger bound to such a job but not
     * desired is removed.
     */
    private void cleanupUndesiredZCenterBackupSchedules() {
        Set<String> desiredTriggerUuids = desiredZCenterBackupTriggerUuids();
        List<SchedulerJobVO> jobs = Q.New(SchedulerJobVO.class)
                .eq(SchedulerJobVO_.jobClassName, ZCENTER_BACKUP_JOB_CLASS_NAME)
                .list();
        Set<String> jobUuids = jobs.stream().map(SchedulerJobVO::getUuid).collect(Collectors.toSet());
        // Collected before the first loop deletes anything, so triggers of jobs removed there are
        // still visited below. The empty check avoids querying with an empty IN list.
        Set<String> managedTriggerUuids = jobUuids.isEmpty()
                ? Collections.emptySet()
                : new HashSet<>(Q.New(SchedulerJobSchedulerTriggerRefVO.class)
                .select(SchedulerJobSchedulerTriggerRefVO_.schedulerTriggerUuid)
                .in(SchedulerJobSchedulerTriggerRefVO_.schedulerJobUuid, jobUuids)
                .listValues());

        for (SchedulerJobVO job : jobs) {
            String instanceUuid = job.getTargetResourceUuid();
            if (shouldHaveZCenterBackupSchedule(instanceUuid)) {
                continue;
            }
            cleanupZCenterBackupSchedule(instanceUuid, job.getUuid(), deterministicUuid("zcenter-backup-trigger-" + instanceUuid),
                    new NopeCompletion());
        }

        for (String triggerUuid : managedTriggerUuids) {
            if (desiredTriggerUuids.contains(triggerUuid)) {
                continue;
            }
            // The instance UUID argument is not used by trigger cleanup, hence the placeholder.
            cleanupZCenterBackupTrigger("unknown", triggerUuid, new NopeCompletion());
        }
    }

    /**
     * With the scheduler disabled the set is empty, so every trigger bound to a ZCenter backup job
     * is treated as undesired.
     */
    private Set<String> desiredZCenterBackupTriggerUuids() {
        if (!isZCenterBackupSchedulerEnabled()) {
            return Collections.emptySet();
        }
        List<String> instanceUuids = Q.New(PlatformServiceInstanceVO.class)
                .select(PlatformServiceInstanceVO_.uuid)
                .eq(PlatformServiceInstanceVO_.serviceType, "ZCenter")
                .eq(PlatformServiceInstanceVO_.state, PlatformServiceInstanceState.Deployed.toString())
                .listValues();
        return instanceUuids.stream()
                .map(uuid -> deterministicUuid("zcenter-backup-trigger-" + uuid))
                .collect(Collectors.toSet());
    }

    private boolean shouldHaveZCenterBackupSchedule(String instanceUuid) {
        // A job with no target resource never keeps its schedule.
        if (!isZCenterBackupSchedulerEnabled() || instanceUuid == null) {
            return false;
        }
        return Q.New(PlatformServiceInstanceVO.class)
                .eq(PlatformServiceInstanceVO_.uuid, instanceUuid)
                .eq(PlatformServiceInstanceVO_.serviceType, "ZCenter")
                .eq(PlatformServiceInstanceVO_.state, PlatformServiceInstanceState.Deployed.toString())
                .isExists();
    }

    private boolean isZCenterBackupSchedulerEnabled() {
        return PlatformServiceGlobalConfig.ZCENTER_BACKUP_SCHEDULER_ENABLED.value(Boolean.class);
    }

    private String zcenterBackupSchedulerCron() {
        String cron = PlatformServiceGlobalConfig.ZCENTER_BACKUP_SCHEDULER_CRON.value();
        // A blank setting falls back to a six-field cron with seconds, firing at 00:00:00 every
        // day; other values are only trimmed.
        return StringUtils.isBlank(cron) ? "0 0 0 * * ?" : cron.trim();
    }

    private String zcenterBackupLocalDir() {
        String localDir = PlatformServiceGlobalConfig.ZCENTER_BACKUP_LOCAL_DIR.value();
        // A blank setting falls back to this directory; other values are only trimmed.
        return StringUtils.isBlank(localDir) ? "/var/lib/zstack/backup/zcenter" : localDir.trim();
    }

    // stable dash-less UUID derived from the given value
    private String deterministicUuid(String value) {
        // Same input always yields the same 32-hex-character name-based UUID, so trigger UUIDs can
        // be rebuilt from an instance UUID alone.
        return UUID.nameUUIDFromBytes(value.getBytes(StandardCharsets.UTF_8)).toString().replace("-", "");
    }

    /**
     * The event is published on both success and failure, carrying the error in the latter case.
     */
    private void handle(APIDeletePlatformServicePackageMsg msg) {
        APIDeletePlatformServicePackageEvent evt = new APIDeletePlatformServicePackageEvent(msg.getId());
        deletePackage(msg, new Completion(msg) {
            @Override
            public void success() {
                bus.publish(evt);
            }

            @Override
            public void fail(ErrorCode errorCode) {
                evt.setError(errorCode);
                bus.publish(evt);
            }
        });
    }

    /**
     * Deleting an absent package still removes Undeployed instances that reference its UUID and
     * reports success, so a repeated delete does not fail.
     */
    private void deletePackage(APIDeletePlatformServicePackageMsg msg, Completion completion) {
        String packageUuid = msg.getPackageUuid();
        PlatformServicePackageVO pkg = dbf.findByUuid(packageUuid, PlatformServicePackageVO.class);
        if (pkg == null) {
            removeUndeployedInstances(packageUuid);
            completion.success();
            return;
        }
        // Checked before any removal: if one instance is in use, nothing is deleted.
        ErrorCode error = validatePackageNotUsed(pkg);
        if (error != null) {
            completion.fail(error);
            return;
        }
        // Order: leftover Undeployed instances, this package's uploaded file and tags, other
        // failed uploads of the same service type, then the package row itself.
        removeUndeployedInstances(packageUuid);
        cleanupUploadedPackageFileFromTags(packageUuid);
        removeFailedPackages(pkg.getServiceType(), packageUuid);
        dbf.removeByPrimaryKey(packageUuid, PlatformServicePackageVO.class);
        completion.success();
    }

    private ErrorCode validatePackageNotUsed(PlatformServicePackageVO pkg) {
        List<PlatformServiceInstanceVO> instances = Q.New(PlatformServiceInstanceVO.class)
                .eq(PlatformServiceInstanceVO_.packageUuid, pkg.getUuid())
                .list();
        for (PlatformServiceInstanceVO instance : instances) {
            boolean residualVmExists = instance.getVmInstanceUuid() != null
                    && Q.New(VmInstanceVO.class)
                    .eq(ResourceVO_.uuid, instance.getVmInstanceUuid())
                    .isExists();
            // An Undeployed instance still blocks deletion while its VM row exists.
            if (!Objects.equals(instance.getState(), PlatformServiceInstanceState.Undeployed.toString())
                    || residualVmExists) {
                return Platform.operr(
                        "platform service package[uuid:%s] is still used by instance[uuid:%s,state:%s], undeploy it before deleting package",
                        pkg.getUuid(),
                        instance.getUuid(),
                        instance.getState());
            }
        }
        return null;
    }

    final void removeUndeployedInstances(String packageUuid) {
        List<PlatformServiceInstanceVO> vos = Q.New(PlatformServiceInstanceVO.class)
                .eq(PlatformServiceInstanceVO_.packageUuid, packageUuid)
                .eq(PlatformServiceInstanceVO_.state, PlatformServiceInstanceState.Undeployed.toString())
                .list();
        for (PlatformServiceInstanceVO vo : vos) {
            dbf.remove(vo);
        }
    }

    final void cleanupUploadedPackageFileFromTags(String packageUuid) {
        UploadPlatformServicePackageToBackupStorageData data = UploadPlatformServicePackageToBackupStorageTracker.getUploadData(packageUuid);
        // Without upload data there is no file to delete, so only the upload system tags are
        // cleared.
        if (data == null) {
            UploadPlatformServicePackageToBackupStorageTracker.clearUploadSystemTags(packageUuid);
            return;
        }

        new UploadPlatformServicePackageToBackupStorageTracker().deleteUploadedPackageFile(data, true);
    }

    /**
     * The package being deleted is excluded; its own file and row are removed separately by the
     * caller.
     */
    final void removeFailedPackages(String serviceType, String excludePackageUuid) {
        List<PlatformServicePackageVO> vos = Q.New(PlatformServicePackageVO.class)
                .eq(PlatformServicePackageVO_.serviceType, serviceType)
                .eq(PlatformServicePackageVO_.status, PlatformServicePackageStatus.UploadFailed.toString())
                .notEq(PlatformServicePackageVO_.uuid, excludePackageUuid)
                .list();
        for (PlatformServicePackageVO vo : vos) {
            cleanupUploadedPackageFileFromTags(vo.getUuid());
            dbf.remove(vo);
        }
    }

    private void handle(APIGetPlatformServiceVmInstancesMsg msg) {
        APIGetPlatformServiceVmInstancesReply reply = new APIGetPlatformServiceVmInstancesReply();
        reply.setInventories(new ArrayList<>());
        String packageUuid = msg.getPackageUuid();
        PlatformServicePackageVO pkg = dbf.findByUuid(packageUuid, PlatformServicePackageVO.class);
        if (pkg == null) {
            bus.reply(msg, reply);
            return;
        }

        List<String> vmUuids = Q.New(PlatformServiceInstanceVO.class)
                .select(PlatformServiceInstanceVO_.vmInstanceUuid)
                .eq(PlatformServiceInstanceVO_.packageUuid, packageUuid)
                .notNull(PlatformServiceInstanceVO_.vmInstanceUuid)
                .listValues();
        // An empty UUID list would produce an empty IN query, so the empty reply is sent directly.
        if (vmUuids.isEmpty()) {
            bus.reply(msg, reply);
            return;
        }

        // VMs whose rows are already gone are silently missing, so the reply can hold fewer
        // entries than the instances found.
        List<VmInstanceVO> vms = Q.New(VmInstanceVO.class)
                .in(ResourceVO_.uuid, vmUuids)
                .list();

        for (VmInstanceVO vo : vms) {
            KvmVmCustomizeInventory inv = new KvmVmCustomizeInventory();
            inv.setUuid(vo.getUuid());
            inv.setName(vo.getName());
            inv.setZoneUuid(vo.getZoneUuid());
            inv.setManagementIp(getManagementIp(VmInstanceInventory.valueOf(vo)));
            reply.getInventories().add(inv);
        }

        bus.reply(msg, reply);
    }

    /**
     * Lookup order: no NIC list falls back to the utility lookup; otherwise the default NIC's IP,
     * then the first NIC with device id 0 and an IP, then the utility lookup.
     */
    private String getManagementIp(VmInstanceInventory vm) {
        String managementIp;
        if (vm.getVmNics() == null) {
            managementIp = PlatformServiceUtils.getManagementIp(vm.getUuid());
        } else {
            VmNicInventory defaultNic = VmNicHelper.getDefaultNic(vm);
            if (defaultNic != null && StringUtils.isNotBlank(defaultNic.getIp())) {
                managementIp = defaultNic.getIp();
            } else {
                VmNicInventory managementVmNic = null;
                for (VmNicInventory nic : vm.getVmNics()) {
                    if (nic.getDeviceId() == 0 && StringUtils.isNotBlank(nic.getIp())) {
                        managementVmNic = nic;
                        break;
                    }
                }
                managementIp = managementVmNic != null ? managementVmNic.getIp() : PlatformServiceUtils.getManagementIp(vm.getUuid());
            }
        }
        return managementIp;
    }

    final void reportPackageProgress(PlatformServicePackageVO vo, PlatformServiceOperationState opState,
                               String stage, Integer currentStep, Integer totalSteps, Integer progress,
                               String message, String errMsg) {
        PlatformServicePackageProgressHelper.reportPackageProgress(
                vo, opState, stage, currentStep, totalSteps, progress, message, errMsg
        );
    }

    final void reportInstanceProgress(PlatformServiceInstanceVO vo, PlatformServiceOperationState opState,
                                String stage, Integer currentStep, Integer totalSteps, Integer progress,
                                String message, String errMsg) {
        // lastError is set on the passed entity only; it is not written to the database here.
        vo.setLastError(errMsg);
        reportProgress(vo.getActiveApiId(), opState, stage, currentStep, totalSteps, progress, message);
    }

    private void reportProgress(String apiId, PlatformServiceOperationState opState,
                                String stage, Integer currentStep, Integer totalSteps,
                                Integer progress, String message) {
        // Without an active API id no progress is reported, though the caller's lastError has
        // already been set.
        if (apiId == null) {
            return;
        }
        ActionProgressService.taskProgress()
                .withApiId(apiId)
                .withContent(message)
                .withCurrentStep(currentStep == null ? 0L : currentStep.intValue())
                .withTotalStep(totalSteps == null ? 0L : totalSteps.intValue())
                .withOpaque("operationState", opState.toString())
                .withOpaque("stage", stage)
                .withOpaque("progress", progress)
                .report();
    }
}
