package org.fenlario.platformservice;

import java.security.SecureRandom;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang.StringUtils;
import org.quartz.CronExpression;
import org.springframework.beans.factory.annotation.Autowired;
import org.fenlario.core.Platform;
import org.fenlario.core.cloudbus.CloudBus;
import org.fenlario.core.config.GlobalConfig;
import org.fenlario.core.config.GlobalConfigException;
import org.fenlario.core.config.GlobalConfigUpdateExtensionPoint;
import org.fenlario.core.config.GlobalConfigValidatorExtensionPoint;
import org.fenlario.core.db.DatabaseFacade;
import org.fenlario.core.db.Q;
import org.fenlario.core.thread.ChainTask;
import org.fenlario.core.thread.SyncTaskChain;
import org.fenlario.core.thread.Task;
import org.fenlario.core.thread.ThreadFacade;
import org.fenlario.core.timeout.TimeHelper;
import org.fenlario.header.AbstractService;
import org.fenlario.header.core.AsyncSafe;
import org.fenlario.header.core.NopeCompletion;
import org.fenlario.header.core.ReturnValueCompletion;
import org.fenlario.header.errorcode.ErrorCode;
import org.fenlario.header.log.LogSafe;
import org.fenlario.header.longjob.LongJobState;
import org.fenlario.header.longjob.LongJobVO;
import org.fenlario.header.longjob.LongJobVO_;
import org.fenlario.header.longjob.SubmitLongJobMsg;
import org.fenlario.header.managementnode.ManagementNodeReadyExtensionPoint;
import org.fenlario.header.message.APIMessage;
import org.fenlario.header.message.Message;
import org.fenlario.header.vm.VmInstanceVO;
import org.fenlario.header.vo.ResourceVO_;
import org.fenlario.longjob.LongJobManager;
import org.fenlario.network.service.CollectVmTypeNeedToApplyNetworkServiceExtensionPoint;
import org.fenlario.platformservice.api.APICheckPlatformServiceHealthMsg;
import org.fenlario.platformservice.api.APIDeletePlatformServicePackageMsg;
import org.fenlario.platformservice.api.APIDeployPlatformServiceMsg;
import org.fenlario.platformservice.api.APIGetPlatformServiceInstancesMsg;
import org.fenlario.platformservice.api.APIGetPlatformServiceVmInstancesMsg;
import org.fenlario.platformservice.api.APIQueryPlatformServicePackageMsg;
import org.fenlario.platformservice.api.APIQueryPlatformServicePackageReply;
import org.fenlario.platformservice.api.APIUndeployPlatformServiceMsg;
import org.fenlario.platformservice.api.APIUploadPlatformServicePackageEvent;
import org.fenlario.platformservice.api.APIUploadPlatformServicePackageMsg;
import org.fenlario.platformservice.api.PlatformServicePackageInventory;
import org.fenlario.platformservice.driver.PlatformServiceBackupDriver;
import org.fenlario.platformservice.driver.PlatformServiceDriver;
import org.fenlario.query.QueryFacade;
import org.fenlario.scheduler.SchedulerFacade;
import org.fenlario.utils.Utils;
import org.fenlario.utils.gson.JSONObjectUtil;
import org.fenlario.utils.logging.CLogger;

public class PlatformServiceManager extends AbstractService implements ManagementNodeReadyExtensionPoint, CollectVmTypeNeedToApplyNetworkServiceExtensionPoint {
    static final CLogger logger = Utils.getLogger(PlatformServiceManager.class);
    private static final String ZCENTER_BACKUP_TRIGGER_NAME_PREFIX = "zcenter-backup-";
    private static final String ZCENTER_BACKUP_TRIGGER_NAME_SUFFIX = "-daily";
    private static final String ZCENTER_BACKUP_JOB_CLASS_NAME = ZCenterBackupSchedulerJob.class.getName();
    private static final long ZCENTER_BACKUP_SCHEDULER_OPERATION_TIMEOUT = TimeUnit.MINUTES.toMillis(30);
    private static final SecureRandom BOOTSTRAP_TOKEN_RANDOM = new SecureRandom();
    /**
     * Keeps the update and validate extensions from being installed twice if start() runs more
     * than once.
     */
    private boolean zcenterBackupConfigUpdateExtensionsInstalled;
    @Autowired
    CloudBus bus;
    @Autowired
    DatabaseFacade dbf;
    @Autowired
    private ThreadFacade thdf;
    @Autowired
    private QueryFacade qf;
    @Autowired
    private LongJobManager longJobMgr;
    @Autowired
    private SchedulerFacade schedulerFacade;
    @Autowired
    private TimeHelper timeHelper;
    @Autowired(required = false)
    private List<PlatformServiceDriver> driverExtensions = Collections.emptyList();

    private final Map<String, PlatformServiceDriver> drivers = new HashMap<>();

    @Override
    public boolean start() {
        // Rebuilt on every start, so drivers from an earlier start do not linger.
        drivers.clear();
        for (PlatformServiceDriver driver : driverExtensions) {
            registerDriver(driver);
        }
        installZCenterBackupConfigUpdateExtensions();
        return true;
    }

    @Override
    public boolean stop() {
        return true;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg instanceof APIMessage) {
            handleApiMessage((APIMessage) msg);
        } else if (msg instanceof UploadPlatformServicePackageMsg) {
            handle((UploadPlatformServicePackageMsg) msg);
        } else {
            bus.dealWithUnknownMessage(msg);
        }
    }

    @Override
    public String getId() {
        return bus.makeLocalServiceId("platformService");
    }

    @Override
    public void managementNodeReady() {
        // Recovery runs first so instances stuck in Undeploying are settled as Deployed or
        // Undeployed before the schedules are reconciled against those states.
        recoverInterruptedOperations();
        reconcileZCenterBackupSchedules();
    }

    @Override
    public String getVmTypeNeedApplyNetworkService() {
        return "MevocoVm";
    }

    private void installZCenterBackupConfigUpdateExtensions() {
        if (zcenterBackupConfigUpdateExtensionsInstalled) {
            return;
        }

        GlobalConfigUpdateExtensionPoint ext = new GlobalConfigUpdateExtensionPoint() {
            @Override
            public void updateGlobalConfig(GlobalConfig oldConfig, GlobalConfig newConfig) {
                // Any change to the three backup settings triggers a full reconcile, not just a
                // change to the one that was edited.
                reconcileZCenterBackupSchedulesAsync(newConfig.getCanonicalName());
            }
        };
        PlatformServiceGlobalConfig.ZCENTER_BACKUP_SCHEDULER_ENABLED.installUpdateExtension(ext);
        PlatformServiceGlobalConfig.ZCENTER_BACKUP_SCHEDULER_CRON.installUpdateExtension(ext);
        PlatformServiceGlobalConfig.ZCENTER_BACKUP_LOCAL_DIR.installUpdateExtension(ext);

        // Only the cron setting gets a validator. The enabled flag and the local directory are not
        // checked here.
        PlatformServiceGlobalConfig.ZCENTER_BACKUP_SCHEDULER_CRON.installValidateExtension(new GlobalConfigValidatorExtensionPoint() {
            @Override
            public void validateGlobalConfig(String category, String name, String oldValue, String newValue)
                    throws GlobalConfigException {
                validateZCenterBackupCron(newValue);
            }
        });
        zcenterBackupConfigUpdateExtensionsInstalled = true;
    }

    /**
     * The cron value must be non-blank and valid for Quartz after trimming. For example, "0 0 0 *
     * * ?" passes, while the seven-field "0 0 0 * * ? 2030" is rejected.
     */
    private void validateZCenterBackupCron(String cron) {
        if (StringUtils.isBlank(cron)) {
            throw new GlobalConfigException("ZCenter backup scheduler cron must not be empty");
        }
        String trimmed = cron.trim();
        if (!CronExpression.isValidExpression(trimmed)) {
            throw new GlobalConfigException("invalid ZCenter backup scheduler cron expression");
        }
        // only six-field expressions with '?' are accepted
        if (!trimmed.contains("?") || trimmed.split("\\s+").length != 6) {
            throw new GlobalConfigException("ZCenter backup scheduler cron must follow format like \"0 0 0 * * ?\"");
        }
    }

    /**
     * Runs on a worker thread with no caller to report to, so any failure is only logged. The
     * reason string appears only in that log line.
     */
    private void reconcileZCenterBackupSchedulesAsync(String reason) {
        thdf.submit(new Task<Void>() {
            @Override
            public Void call() {
                try {
                    reconcileZCenterBackupSchedules();
                } catch (Throwable e) {
                    logger.warn(String.format("failed to reconcile ZCenter backup schedules for config[%s]", reason), e);
                }
                return null;
            }

            @Override
            public String getName() {
                return "reconcile-zcenter-backup-schedules";
            }
        });
    }

    /**
     * Cleanup runs whether or not the scheduler is enabled. Schedules are only ensured when it is
     * enabled.
     */
    final void reconcileZCenterBackupSchedules() {
        cleanupUndesiredZCenterBackupSchedules();
        if (isZCenterBackupSchedulerEnabled()) {
            ensureDeployedZCenterBackupSchedules();
        }
    }

    /**
     * Only Deployed instances of the "ZCenter" service type get a backup schedule.
     */
    private void ensureDeployedZCenterBackupSchedules() {
        List<PlatformServiceInstanceVO> instances = Q.New(PlatformServiceInstanceVO.class)
                .eq(PlatformServiceInstanceVO_.serviceType, "ZCenter")
                .eq(PlatformServiceInstanceVO_.state, PlatformServiceInstanceState.Deployed.toString())
                .list();
        instances.forEach(this::ensureZCenterBackupSchedule);
    }

    /**
     * Restart recovery only looks at rows whose activeApiId is set. Every row it does not skip
     * loses that id and gets the restart message as lastError, even when its status stays the
     * same.
     */
    private void recoverInterruptedOperations() {
        List<PlatformServicePackageVO> packages = Q.New(PlatformServicePackageVO.class)
                .notNull(PlatformServicePackageVO_.activeApiId)
                .list();
        for (PlatformServicePackageVO pkg : packages) {
            if (Objects.equals(pkg.getStatus(), PlatformServicePackageStatus.Uploading.toString())) {
                // An upload is left untouched, activeApiId included, if a long job still owns it
                // or it can be resumed locally. Only when neither holds is it marked UploadFailed.
                if (isTrackedByLongJob(pkg.getActiveApiId()) || resumeLocalPackageUpload(pkg)) {
                    continue;
                }
                pkg.setStatus(PlatformServicePackageStatus.UploadFailed.toString());
            } else if (Objects.equals(pkg.getStatus(), PlatformServicePackageStatus.Deploying.toString())
                    || Objects.equals(pkg.getStatus(), PlatformServicePackageStatus.Deleting.toString())) {
                // Deploying and Deleting both fall back to Uploaded, so the package can be used
                // again.
                pkg.setStatus(PlatformServicePackageStatus.Uploaded.toString());
            }
            pkg.setLastError("operation interrupted by management node restart");
            pkg.setActiveApiId(null);
            dbf.update(pkg);
        }

        List<PlatformServiceInstanceVO> instances = Q.New(PlatformServiceInstanceVO.class)
                .notNull(PlatformServiceInstanceVO_.activeApiId)
                .list();
        for (PlatformServiceInstanceVO instance : instances) {
            // The VM lookup is skipped when no VM uuid is recorded. The result only matters for
            // Undeploying instances.
            boolean vmExists = instance.getVmInstanceUuid() != null
                    && Q.New(VmInstanceVO.class).eq(ResourceVO_.uuid, instance.getVmInstanceUuid()).isExists();
            // An interrupted deploy is always marked DeployFailed and Unhealthy, whether or not a
            // VM exists.
            if (Objects.equals(instance.getState(), PlatformServiceInstanceState.Deploying.toString())) {
                instance.setState(PlatformServiceInstanceState.DeployFailed.toString());
                instance.setHealthStatus(PlatformServiceHealthStatus.Unhealthy.toString());
            } else if (Objects.equals(instance.getState(), PlatformServiceInstanceState.Undeploying.toString())) {
                // An interrupted undeploy is judged by whether the VM row still exists. If it
                // does, the instance goes back to Deployed and keeps its health. If not, it
                // becomes Undeployed with Unknown health.
                instance.setState(vmExists ? PlatformServiceInstanceState.Deployed.toString() : PlatformServiceInstanceState.Undeployed.toString());
                instance.setHealthStatus(vmExists ? instance.getHealthStatus() : PlatformServiceHealthStatus.Unknown.toString());
            }
            instance.setLastError("operation interrupted by management node restart");
            instance.setActiveApiId(null);
            dbf.update(instance);

            // This reads the state saved just above, so it also matches instances that were
            // already Undeployed. Backup schedule cleanup is fire-and-forget, and its result is
            // ignored.
            if (Objects.equals(instance.getState(), PlatformServiceInstanceState.Undeployed.toString())) {
                cleanupZCenterBackupSchedule(instance, new NopeCompletion());
            }
        }
    }

    /**
     * True only for a non-null id with a long job that has not reached a final state.
     */
    private boolean isTrackedByLongJob(String apiId) {
        if (apiId != null && Q.New(LongJobVO.class)
                .eq(LongJobVO_.apiId, apiId)
                .notIn(LongJobVO_.state, LongJobState.finalStates)
                .isExists()) {
            return true;
        }
        return false;
    }

    /**
     * One driver per service type. A second driver with the same type replaces the first.
     */
    private void registerDriver(PlatformServiceDriver driver) {
        drivers.put(driver.getServiceType(), driver);
    }

    /**
     * An unknown service type fails the operation instead of returning null.
     */
    private PlatformServiceDriver getDriver(String serviceType) {
        PlatformServiceDriver driver = drivers.get(serviceType);
        if (driver == null) {
            throw Platform.operr("unsupported platform service type[%s]", serviceType).toException();
        }
        return driver;
    }

    /**
     * Also fails when the driver exists but does not implement backup.
     */
    PlatformServiceBackupDriver getBackupDriver(String serviceType) {
        PlatformServiceDriver driver = getDriver(serviceType);
        if (!(driver instanceof PlatformServiceBackupDriver)) {
            throw Platform.operr("platform service type[%s] does not support backup", serviceType).toException();
        }
        return (PlatformServiceBackupDriver) driver;
    }

    /**
     * One queue per service type, so uploads, deploys and deletes of the same type run one at a
     * time. If the type is null, the queue falls back to the resource uuid. Example: type
     * "ZCenter" gives "platform-service-package-ZCenter".
     */
    final String resolvePackageSyncSignature(String serviceType, String fallbackId) {
        return String.format("platform-service-package-%s", serviceType == null ? fallbackId : serviceType);
    }

    /**
     * A missing package row, or one with a null type, yields a queue keyed by the package uuid
     * instead.
     */
    final String resolvePackageSyncSignatureByPackageUuid(String packageUuid) {
        String serviceType = Q.New(PlatformServicePackageVO.class)
                .select(PlatformServicePackageVO_.serviceType)
                .eq(ResourceVO_.uuid, packageUuid)
                .findValue();
        return resolvePackageSyncSignature(serviceType, packageUuid);
    }

    final String resolvePackageSyncSignatureByInstanceUuid(String instanceUuid) {
        String serviceType = Q.New(PlatformServiceInstanceVO.class)
                .select(PlatformServiceInstanceVO_.serviceType)
                .eq(ResourceVO_.uuid, instanceUuid)
                .findValue();
        return resolvePackageSyncSignature(serviceType, instanceUuid);
    }

    private void handleApiMessage(APIMessage msg) {
        if (msg instanceof APIUploadPlatformServicePackageMsg) {
            handle((APIUploadPlatformServicePackageMsg) msg);
        } else if (msg instanceof APIQueryPlatformServicePackageMsg) {
            handle((APIQueryPlatformServicePackageMsg) msg);
        } else if (msg instanceof APIDeployPlatformServiceMsg) {
            handle((APIDeployPlatformServiceMsg) msg);
        } else if (msg instanceof APIGetPlatformServiceInstancesMsg) {
            handle((APIGetPlatformServiceInstancesMsg) msg);
        } else if (msg instanceof APICheckPlatformServiceHealthMsg) {
            handle((APICheckPlatformServiceHealthMsg) msg);
        } else if (msg instanceof APIUndeployPlatformServiceMsg) {
            handle((APIUndeployPlatformServiceMsg) msg);
        } else if (msg instanceof APIDeletePlatformServicePackageMsg) {
            handle((APIDeletePlatformServicePackageMsg) msg);
        } else if (msg instanceof APIGetPlatformServiceVmInstancesMsg) {
            handle((APIGetPlatformServiceVmInstancesMsg) msg);
        } else {
            bus.dealWithUnknownMessage(msg);
        }
    }

    @LogSafe
    private void handle(APIUploadPlatformServicePackageMsg msg) {
        APIUploadPlatformServicePackageEvent event = new APIUploadPlatformServicePackageEvent(msg.getId());
        SubmitLongJobMsg smsg = buildUploadPackageLongJobMsg(msg);
        longJobMgr.submit(smsg, new ReturnValueCompletion<LongJobVO>(msg) {
            @Override
            public void success(LongJobVO longJob) {
                event.setInventory(longJob.toInventory());
                bus.publish(event);
            }

            @Override
            public void fail(ErrorCode errorCode) {
                event.setError(errorCode);
                bus.publish(event);
            }
        });
    }

    private SubmitLongJobMsg buildUploadPackageLongJobMsg(APIUploadPlatformServicePackageMsg msg) {
        // The uuid is written back into the message before it is serialized as job data. That way
        // the job data and the target resource uuid name the same package.
        String packageUuid = msg.getResourceUuid();
        if (StringUtils.isEmpty(packageUuid)) {
            packageUuid = Platform.getUuid();
            msg.setResourceUuid(packageUuid);
        }
        SubmitLongJobMsg smsg = new SubmitLongJobMsg();
        // Falls back to a name built from the package uuid when the caller gave no job name.
        smsg.setName(StringUtils.isEmpty(msg.getLongJobName()) ? String.format("upload-platform-service-package-%s", packageUuid) : msg.getLongJobName());
        // Falls back to the message description when no job description is given.
        smsg.setDescription(StringUtils.isEmpty(msg.getLongJobDescription()) ? msg.getDescription() : msg.getLongJobDescription());
        smsg.setJobName(APIUploadPlatformServicePackageMsg.class.getSimpleName());
        // This must stay after the uuid is filled in, or the stored job data would carry an empty
        // resource uuid.
        smsg.setJobData(JSONObjectUtil.toJsonString(msg));
        smsg.setTargetResourceUuid(packageUuid);
        smsg.setSystemTags(msg.getSystemTags());
        smsg.setUserTags(msg.getUserTags());
        smsg.setAccountUuid(msg.getSession().getAccountUuid());
        return smsg;
    }

    @LogSafe
    private void handle(UploadPlatformServicePackageMsg msg) {
        UploadPlatformServicePackageReply reply = new UploadPlatformServicePackageReply();
        uploadPackage(msg, new ReturnValueCompletion<PlatformServicePackageInventory>(msg) {
            @Override
            public void success(PlatformServicePackageInventory inv) {
                reply.setInventory(inv);
                bus.reply(msg, reply);
            }

            @Override
            public void fail(ErrorCode errorCode) {
                reply.setError(errorCode);
                bus.reply(msg, reply);
            }
        });
    }

    @LogSafe
    private void handle(APIQueryPlatformServicePackageMsg msg) {
        APIQueryPlatformServicePackageReply reply = new APIQueryPlatformServicePackageReply();
        List<PlatformServicePackageInventory> invs = qf.query(msg, PlatformServicePackageInventory.class);
        reply.setInventories(invs);
        bus.reply(msg, reply);
    }

    @AsyncSafe
    private void uploadPackage(UploadPlatformServicePackageMsg msg, ReturnValueCompletion<PlatformServicePackageInventory> completion) {
        // Runs in the per-type package queue, so it cannot overlap a deploy or delete of the same
        // service type.
        thdf.chainSubmit(new ChainTask(completion) {
            @Override
            public String getSyncSignature() {
                return resolvePackageSyncSignatureByPackageUuid(msg.getUuid());
            }

            @Override
            public void run(SyncTaskChain chain) {
                PlatformServicePackageVO vo = dbf.findByUuid(msg.getUuid(), PlatformServicePackageVO.class);
                importPackageImage(msg, vo, msg.getPackageUrl(), new ReturnValueCompletion<PlatformServicePackageInventory>(chain) {
                    @Override
                    public void success(PlatformServicePackageInventory inv) {
                        completion.success(inv);
                        // chain.next() is called on both paths after the caller is told. Skipping
                        // it would stall every later task in this queue.
                        chain.next();
                    }

                    @Override
                    public void fail(ErrorCode errorCode) {
                        completion.fail(errorCode);
                        chain.next();
                    }
                });
            }

            @Override
            public String getName() {
                return String.format("upload-platform-service-package-%s", msg.getUuid());
            }
        });
    }

    @AsyncSafe
    private void importPackageImage(UploadPlatformServicePackageMsg msg, PlatformServicePackageVO vo, String imageUrl, ReturnValueCompletion<PlatformServicePackageInventory> completion) {
        ReloadResult result;
        try {
            // Import and reload both run synchronously inside the queue slot. Any exception from
            // either becomes a failed completion.
            ImportPlatformServicePackageResult importResult = getDriver(msg.getServiceType()).importImageSync(
                    new ImportPlatformServicePackageContext(msg.getServiceType(), vo, msg.getImageUuid(), imageUrl, msg.getImageName(),
                            msg.getImageDescription(), msg.getImageMediaType(), msg.getSystemTags(), msg.getUserTags(), msg.getSession()));
            // The image uuid is saved before the reload, so it stays recorded even if the reload
            // fails.
            vo.setImageUuid(importResult.getImageUuid());
            dbf.update(vo);

            PlatformServiceReloadImagePackageContext reloadContext = new PlatformServiceReloadImagePackageContext(msg.getSession(), importResult.getImageUuid());
            result = getDriver(msg.getServiceType()).reloadImagePackages(reloadContext).sync();
        } catch (Throwable t) {
            logger.warn(String.format("failed to upload platform service package[type: %s, url: %s]", msg.getServiceType(), msg.getPackageUrl()), t);
            completion.fail(Platform.operr("failed to upload ZCenter package[url: %s], %s", msg.getPackageUrl(), t.getMessage()));
            return;
        }

        // On a failed reload, or on an exception above, this method does not change the row's
        // status or activeApiId.
        if (!result.isSuccess()) {
            logger.warn(String.format("failed to upload platform service package reload image packages[imageUuid: %s, error: %s]", vo.getImageUuid(), result.getErrorDetails()));
            completion.fail(Platform.operr("failed to upload ZCenter package[url: %s], please make sure the service package is valid. %s",
                    msg.getPackageUrl(), result.getErrorDetails()));
            return;
        }

        // Only a full success marks the package Uploaded and clears activeApiId, which takes it
        // out of restart recovery.
        vo.setStatus(PlatformServicePackageStatus.Uploaded.toString());
        vo.setLastMessage("platform service package uploaded");
        vo.setActiveApiId(null);
        dbf.update(vo);
        completion.success(PlatformServicePackageInventory.valueOf(vo));
    }

}
