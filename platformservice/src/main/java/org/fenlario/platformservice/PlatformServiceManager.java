/*
 * Manages platform service packages, the service VM instances deployed from them, and backup
 * schedules for Deployed ZCenter instances. API messages are dispatched by type, and long work
 * runs in chainSubmit queues keyed by a signature, so tasks that share a signature run one at a
 * time. Each step writes status or state, lastError and activeApiId to the package or instance
 * row, and progress is reported under that api id. A deployment creates a VM, waits for SSH, then
 * runs install, health, configure and finish flows; a failure marks the instance DeployFailed and
 * destroys its VM.
 */
package org.fenlario.platformservice;

import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

import org.apache.commons.lang.StringUtils;
import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;
import org.quartz.CronExpression;
import org.springframework.beans.factory.annotation.Autowired;
import org.fenlario.compute.vm.NewVmInstanceMsgBuilder;
import org.fenlario.compute.vm.VmSystemTags;
import org.fenlario.core.Platform;
import org.fenlario.core.aspect.AsyncSafeAspect;
import org.fenlario.core.aspect.LogSafeAspect;
import org.fenlario.core.cloudbus.CloudBus;
import org.fenlario.core.cloudbus.CloudBusCallBack;
import org.fenlario.core.config.GlobalConfig;
import org.fenlario.core.config.GlobalConfigException;
import org.fenlario.core.config.GlobalConfigUpdateExtensionPoint;
import org.fenlario.core.config.GlobalConfigValidatorExtensionPoint;
import org.fenlario.core.db.DatabaseFacade;
import org.fenlario.core.db.Q;
import org.fenlario.core.db.SQL;
import org.fenlario.core.progress.ActionProgressService;
import org.fenlario.core.thread.ChainTask;
import org.fenlario.core.thread.SyncTaskChain;
import org.fenlario.core.thread.Task;
import org.fenlario.core.thread.ThreadFacade;
import org.fenlario.core.timeout.TimeHelper;
import org.fenlario.core.workflow.SimpleFlowChain;
import org.fenlario.ha.HaSystemTags;
import org.fenlario.ha.VmHaLevel;
import org.fenlario.header.AbstractService;
import org.fenlario.header.cluster.ClusterAO_;
import org.fenlario.header.cluster.ClusterVO;
import org.fenlario.header.core.AsyncBackup;
import org.fenlario.header.core.AsyncSafe;
import org.fenlario.header.core.Completion;
import org.fenlario.header.core.NopeCompletion;
import org.fenlario.header.core.ReturnValueCompletion;
import org.fenlario.header.core.workflow.Flow;
import org.fenlario.header.core.workflow.FlowTrigger;
import org.fenlario.header.errorcode.ErrorCode;
import org.fenlario.header.errorcode.OperationFailureException;
import org.fenlario.header.host.HostAO_;
import org.fenlario.header.host.HostVO;
import org.fenlario.header.identity.AccountVO;
import org.fenlario.header.identity.AccountVO_;
import org.fenlario.header.image.AddImageMsg;
import org.fenlario.header.image.ImageAO_;
import org.fenlario.header.image.ImageArchitecture;
import org.fenlario.header.image.ImageBackupStorageRefInventory;
import org.fenlario.header.image.ImageBootMode;
import org.fenlario.header.image.ImageConstant;
import org.fenlario.header.image.ImageDeletionMsg;
import org.fenlario.header.image.ImageDeletionPolicyManager;
import org.fenlario.header.image.ImageInventory;
import org.fenlario.header.image.ImagePlatform;
import org.fenlario.header.image.ImageStatus;
import org.fenlario.header.image.ImageVO;
import org.fenlario.header.log.LogSafe;
import org.fenlario.header.longjob.LongJobState;
import org.fenlario.header.longjob.LongJobVO;
import org.fenlario.header.longjob.LongJobVO_;
import org.fenlario.header.longjob.SubmitLongJobMsg;
import org.fenlario.header.managementnode.ManagementNodeReadyExtensionPoint;
import org.fenlario.header.message.APIMessage;
import org.fenlario.header.message.Message;
import org.fenlario.header.message.MessageReply;
import org.fenlario.header.scheduler.SchedulerJobSchedulerTriggerRefVO;
import org.fenlario.header.scheduler.SchedulerJobSchedulerTriggerRefVO_;
import org.fenlario.header.scheduler.SchedulerJobVO;
import org.fenlario.header.scheduler.SchedulerJobVO_;
import org.fenlario.header.scheduler.SchedulerTriggerVO;
import org.fenlario.header.storage.backup.BackupStorageAO_;
import org.fenlario.header.storage.backup.BackupStorageConstant;
import org.fenlario.header.storage.backup.BackupStorageState;
import org.fenlario.header.storage.backup.BackupStorageStatus;
import org.fenlario.header.storage.backup.BackupStorageVO;
import org.fenlario.header.storage.backup.UploadFileToBackupStorageHostMsg;
import org.fenlario.header.storage.primary.PrimaryStorageAO_;
import org.fenlario.header.storage.primary.PrimaryStorageVO;
import org.fenlario.header.vm.CreateVmInstanceMsg;
import org.fenlario.header.vm.CreateVmInstanceReply;
import org.fenlario.header.vm.DestroyVmInstanceMsg;
import org.fenlario.header.vm.VmCreationStrategy;
import org.fenlario.header.vm.VmInstanceConstant;
import org.fenlario.header.vm.VmInstanceDeletionPolicyManager;
import org.fenlario.header.vm.VmInstanceInventory;
import org.fenlario.header.vm.VmInstanceVO;
import org.fenlario.header.vm.VmNicHelper;
import org.fenlario.header.vm.VmNicInventory;
import org.fenlario.header.vo.ResourceVO_;
import org.fenlario.longjob.LongJobManager;
import org.fenlario.network.service.CollectVmTypeNeedToApplyNetworkServiceExtensionPoint;
import org.fenlario.platformservice.api.APICheckPlatformServiceHealthEvent;
import org.fenlario.platformservice.api.APICheckPlatformServiceHealthMsg;
import org.fenlario.platformservice.api.APIDeletePlatformServicePackageEvent;
import org.fenlario.platformservice.api.APIDeletePlatformServicePackageMsg;
import org.fenlario.platformservice.api.APIDeployPlatformServiceEvent;
import org.fenlario.platformservice.api.APIDeployPlatformServiceMsg;
import org.fenlario.platformservice.api.APIGetPlatformServiceInstancesMsg;
import org.fenlario.platformservice.api.APIGetPlatformServiceInstancesReply;
import org.fenlario.platformservice.api.APIGetPlatformServiceVmInstancesMsg;
import org.fenlario.platformservice.api.APIGetPlatformServiceVmInstancesReply;
import org.fenlario.platformservice.api.APIQueryPlatformServicePackageMsg;
import org.fenlario.platformservice.api.APIQueryPlatformServicePackageReply;
import org.fenlario.platformservice.api.APIUndeployPlatformServiceEvent;
import org.fenlario.platformservice.api.APIUndeployPlatformServiceMsg;
import org.fenlario.platformservice.api.APIUploadPlatformServicePackageEvent;
import org.fenlario.platformservice.api.APIUploadPlatformServicePackageMsg;
import org.fenlario.platformservice.api.PlatformServiceInstanceInventory;
import org.fenlario.platformservice.api.PlatformServicePackageInventory;
import org.fenlario.platformservice.driver.PlatformServiceBackupDriver;
import org.fenlario.platformservice.driver.PlatformServiceDeployContext;
import org.fenlario.platformservice.driver.PlatformServiceDriver;
import org.fenlario.query.QueryFacade;
import org.fenlario.scheduler.AddSchedulerJobToSchedulerTriggerMsg;
import org.fenlario.scheduler.CreateSchedulerJobMsg;
import org.fenlario.scheduler.CreateSchedulerTriggerMsg;
import org.fenlario.scheduler.DeleteSchedulerJobMsg;
import org.fenlario.scheduler.DeleteSchedulerTriggerMsg;
import org.fenlario.scheduler.SchedulerFacade;
import org.fenlario.utils.Utils;
import org.fenlario.utils.gson.JSONObjectUtil;
import org.fenlario.utils.logging.CLogger;
import org.fenlario.utils.path.PathUtil;

import static org.fenlario.utils.CollectionDSL.e;
import static org.fenlario.utils.CollectionDSL.map;

/**
 * Besides being the service, this class is registered at two extension points. managementNodeReady
 * runs restart recovery and then schedule reconciliation. getVmTypeNeedApplyNetworkService returns
 * the VM type string that buildCreateVmMsg also gives every service VM.
 */
public class PlatformServiceManager extends AbstractService implements ManagementNodeReadyExtensionPoint, CollectVmTypeNeedToApplyNetworkServiceExtensionPoint {
    static final CLogger logger = Utils.getLogger(PlatformServiceManager.class);
    /**
     * A trigger name is the prefix, the instance name and the suffix joined, so an instance named
     * zc1 gets zcenter-backup-zc1-daily. The create and update paths both build the name this way,
     * so a renamed instance gets the new name the next time its trigger is updated.
     */
    private static final String ZCENTER_BACKUP_TRIGGER_NAME_PREFIX = "zcenter-backup-";
    private static final String ZCENTER_BACKUP_TRIGGER_NAME_SUFFIX = "-daily";
    /**
     * cleanupUndesiredZCenterBackupSchedules finds backup jobs by this class name. Any scheduler
     * job of that class counts as managed here, whatever its uuid.
     */
    private static final String ZCENTER_BACKUP_JOB_CLASS_NAME = ZCenterBackupSchedulerJob.class.getName();
    /**
     * Thirty minutes, which is 1,800,000 ms. It is set as the timeout on each scheduler create,
     * bind and delete message this class sends.
     */
    private static final long ZCENTER_BACKUP_SCHEDULER_OPERATION_TIMEOUT = TimeUnit.MINUTES.toMillis(30);
    /**
     * One shared generator. newBootstrapToken draws 32 bytes from it for each deploy context it
     * builds.
     */
    private static final SecureRandom BOOTSTRAP_TOKEN_RANDOM = new SecureRandom();
    /**
     * Guards installZCenterBackupConfigUpdateExtensions, so a second start() does not register the
     * same listener and validator again. Nothing resets it.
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
    /**
     * Optional injection with an empty list as default. With no driver beans, start() registers
     * nothing and every getDriver call fails with the unsupported service type error.
     */
    @Autowired(required = false)
    private List<PlatformServiceDriver> driverExtensions = Collections.emptyList();

    /**
     * Maps service type to driver and is rebuilt by start(). If two drivers report the same
     * getServiceType, the later one stays in the map, because put overwrites the earlier entry.
     */
    private final Map<String, PlatformServiceDriver> drivers = new HashMap<>();

    /**
     * Static join point descriptors, set once by ajc$preClinit from the static block. Each method
     * below passes its own descriptor to Factory.makeJP when it builds the JoinPoint for its
     * aspect.
     */
    private static JoinPoint.StaticPart ajc$tjp_0;
    private static JoinPoint.StaticPart ajc$tjp_1;
    private static JoinPoint.StaticPart ajc$tjp_2;
    private static JoinPoint.StaticPart ajc$tjp_3;
    private static JoinPoint.StaticPart ajc$tjp_4;
    private static JoinPoint.StaticPart ajc$tjp_5;
    private static JoinPoint.StaticPart ajc$tjp_6;
    private static JoinPoint.StaticPart ajc$tjp_7;
    private static JoinPoint.StaticPart ajc$tjp_8;
    private static JoinPoint.StaticPart ajc$tjp_9;
    private static JoinPoint.StaticPart ajc$tjp_10;
    private static JoinPoint.StaticPart ajc$tjp_11;
    private static JoinPoint.StaticPart ajc$tjp_12;
    private static JoinPoint.StaticPart ajc$tjp_13;
    private static JoinPoint.StaticPart ajc$tjp_14;
    private static JoinPoint.StaticPart ajc$tjp_15;
    private static JoinPoint.StaticPart ajc$tjp_16;
    private static JoinPoint.StaticPart ajc$tjp_17;
    private static JoinPoint.StaticPart ajc$tjp_18;
    private static JoinPoint.StaticPart ajc$tjp_19;
    private static JoinPoint.StaticPart ajc$tjp_20;
    private static JoinPoint.StaticPart ajc$tjp_21;
    private static JoinPoint.StaticPart ajc$tjp_22;
    private static JoinPoint.StaticPart ajc$tjp_23;
    private static JoinPoint.StaticPart ajc$tjp_24;
    private static JoinPoint.StaticPart ajc$tjp_25;
    private static JoinPoint.StaticPart ajc$tjp_26;
    private static JoinPoint.StaticPart ajc$tjp_27;
    private static JoinPoint.StaticPart ajc$tjp_28;
    private static JoinPoint.StaticPart ajc$tjp_29;
    private static JoinPoint.StaticPart ajc$tjp_30;
    /**
     * Fields 31 to 44 have package access, unlike the private ones around them, so any class in
     * org.fenlario.platformservice can read them. They describe the access$N forwarding methods.
     */
    static JoinPoint.StaticPart ajc$tjp_31;
    static JoinPoint.StaticPart ajc$tjp_32;
    static JoinPoint.StaticPart ajc$tjp_33;
    static JoinPoint.StaticPart ajc$tjp_34;
    static JoinPoint.StaticPart ajc$tjp_35;
    static JoinPoint.StaticPart ajc$tjp_36;
    static JoinPoint.StaticPart ajc$tjp_37;
    static JoinPoint.StaticPart ajc$tjp_38;
    static JoinPoint.StaticPart ajc$tjp_39;
    static JoinPoint.StaticPart ajc$tjp_40;
    static JoinPoint.StaticPart ajc$tjp_41;
    static JoinPoint.StaticPart ajc$tjp_42;
    static JoinPoint.StaticPart ajc$tjp_43;
    static JoinPoint.StaticPart ajc$tjp_44;
    private static JoinPoint.StaticPart ajc$tjp_45;
    private static JoinPoint.StaticPart ajc$tjp_46;

    static {
        // Runs when the class is initialised, before any instance exists. So every descriptor is
        // set before any handler builds a JoinPoint from it.
        ajc$preClinit();
    }

    /**
     * Clears the driver map before registering, so a repeated start holds only the current driver
     * beans. It then installs the backup config hooks, which the guard flag lets install only
     * once.
     */
    @Override
    public boolean start() {
        drivers.clear();
        for (PlatformServiceDriver driver : driverExtensions) {
            registerDriver(driver);
        }
        installZCenterBackupConfigUpdateExtensions();
        return true;
    }

    /**
     * Nothing is released here. Drivers and config hooks stay registered.
     */
    @Override
    public boolean stop() {
        return true;
    }

    /**
     * A non-API message other than UploadPlatformServicePackageMsg goes to dealWithUnknownMessage.
     * handleApiMessage does the same with API types it does not know.
     */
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
        return bus.makeLocalServiceId(PlatformServiceConstant.SERVICE_ID);
    }

    /**
     * Recovery runs before reconciliation. It turns interrupted Deploying instances into
     * DeployFailed, and Undeploying ones into Deployed or Undeployed. The reconcile pass then
     * decides which schedules to keep from which instances are Deployed.
     */
    @Override
    public void managementNodeReady() {
        recoverInterruptedOperations();
        reconcileZCenterBackupSchedules();
    }

    /**
     * Returns the same VM type string that buildCreateVmMsg sets on every service VM.
     */
    @Override
    public String getVmTypeNeedApplyNetworkService() {
        return "MevocoVm";
    }

    /**
     * Registers one update listener on the enabled flag, cron and local dir configs, and a
     * validator on the cron config alone. The listener ignores both config values and reconciles
     * every schedule from the current config on another thread. It passes only the config name,
     * for the failure log.
     */
    private void installZCenterBackupConfigUpdateExtensions() {
        if (zcenterBackupConfigUpdateExtensionsInstalled) {
            return;
        }

        GlobalConfigUpdateExtensionPoint ext = new GlobalConfigUpdateExtensionPoint() {
            @Override
            public void updateGlobalConfig(GlobalConfig oldConfig, GlobalConfig newConfig) {
                reconcileZCenterBackupSchedulesAsync(newConfig.getCanonicalName());
            }
        };
        PlatformServiceGlobalConfig.ZCENTER_BACKUP_SCHEDULER_ENABLED.installUpdateExtension(ext);
        PlatformServiceGlobalConfig.ZCENTER_BACKUP_SCHEDULER_CRON.installUpdateExtension(ext);
        PlatformServiceGlobalConfig.ZCENTER_BACKUP_LOCAL_DIR.installUpdateExtension(ext);

        // The validator receives the proposed cron value. validateZCenterBackupCron throws
        // GlobalConfigException for a value it rejects.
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
     * The checks run in this order: not blank, a valid Quartz expression once trimmed, then six
     * whitespace-separated fields containing '?'. For example, 0 0 0 * * ? passes. 0 0 0 * * ? *
     * is valid Quartz but has seven fields, so it fails the last check. A blank value fails the
     * first check.
     */
    private void validateZCenterBackupCron(String cron) {
        if (StringUtils.isBlank(cron)) {
            throw new GlobalConfigException("ZCenter backup scheduler cron must not be empty");
        }
        // The value is trimmed here and in zcenterBackupSchedulerCron, so a value with surrounding
        // spaces is checked and used in the same form.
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
     * Submits the reconcile to the thread pool, so the config update returns without waiting on
     * scheduler replies. A Throwable from the pass is caught and logged with the config name.
     * Nothing retries here, so the next config change or management node ready runs the next pass.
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
     * Cleanup runs first and on every call. With scheduling disabled, no trigger is desired and no
     * instance should have a schedule, so each backup job and its trigger are removed and the
     * ensure step is skipped. With scheduling enabled, the ensure step then creates or updates one
     * schedule for each Deployed ZCenter instance.
     */
    final void reconcileZCenterBackupSchedules() {
        cleanupUndesiredZCenterBackupSchedules();
        if (isZCenterBackupSchedulerEnabled()) {
            ensureDeployedZCenterBackupSchedules();
        }
    }

    private void ensureDeployedZCenterBackupSchedules() {
        // Each Deployed ZCenter instance goes through ensureZCenterBackupSchedule. That method
        // updates a trigger or job that already exists and creates one that does not, so repeated
        // passes do not create duplicates.
        List<PlatformServiceInstanceVO> instances = Q.New(PlatformServiceInstanceVO.class)
                .eq(PlatformServiceInstanceVO_.serviceType, "ZCenter")
                .eq(PlatformServiceInstanceVO_.state, PlatformServiceInstanceState.Deployed.toString())
                .list();
        instances.forEach(this::ensureZCenterBackupSchedule);
    }

    /**
     * Repairs rows whose activeApiId shows an operation was in flight. An Uploading package is
     * left alone while a non-final long job has its api id or tracker data lets the upload resume;
     * otherwise it becomes UploadFailed. Deploying and Deleting packages go back to Uploaded. A
     * Deploying instance becomes DeployFailed. An Undeploying instance becomes Deployed if its VM
     * still exists, Undeployed if not. Every row not skipped gets the restart lastError and a null
     * activeApiId.
     */
    private void recoverInterruptedOperations() {
        List<PlatformServicePackageVO> packages = Q.New(PlatformServicePackageVO.class)
                .notNull(PlatformServicePackageVO_.activeApiId)
                .list();
        for (PlatformServicePackageVO pkg : packages) {
            if (Objects.equals(pkg.getStatus(), PlatformServicePackageStatus.Uploading.toString())) {
                // continue skips the reset, keeping activeApiId and the Uploading status for the
                // long job or the resumed tracker to finish.
                if (isTrackedByLongJob(pkg.getActiveApiId()) || resumeLocalPackageUpload(pkg)) {
                    continue;
                }
                pkg.setStatus(PlatformServicePackageStatus.UploadFailed.toString());
            } else if (Objects.equals(pkg.getStatus(), PlatformServicePackageStatus.Deploying.toString())
                    || Objects.equals(pkg.getStatus(), PlatformServicePackageStatus.Deleting.toString())) {
                pkg.setStatus(PlatformServicePackageStatus.Uploaded.toString());
            }
            // Rows with any other status reach here too, for example an Uploaded package whose
            // activeApiId is still set. For those, only the error text and the api id change.
            pkg.setLastError("operation interrupted by management node restart");
            pkg.setActiveApiId(null);
            dbf.update(pkg);
        }

        List<PlatformServiceInstanceVO> instances = Q.New(PlatformServiceInstanceVO.class)
                .notNull(PlatformServiceInstanceVO_.activeApiId)
                .list();
        for (PlatformServiceInstanceVO instance : instances) {
            // Computed before the state changes, because the Undeploying branch needs to know
            // whether the destroy got as far as removing the VM row.
            boolean vmExists = instance.getVmInstanceUuid() != null
                    && Q.New(VmInstanceVO.class).eq(ResourceVO_.uuid, instance.getVmInstanceUuid()).isExists();
            // The VM uuid is kept. A DeployFailed instance whose VM uuid is still set keeps
            // blocking new deployments of its service type in validateNoActiveInstanceForDeploy
            // until it is undeployed.
            if (Objects.equals(instance.getState(), PlatformServiceInstanceState.Deploying.toString())) {
                instance.setState(PlatformServiceInstanceState.DeployFailed.toString());
                instance.setHealthStatus(PlatformServiceHealthStatus.Unhealthy.toString());
            } else if (Objects.equals(instance.getState(), PlatformServiceInstanceState.Undeploying.toString())) {
                // For example, an Undeploying instance whose VM row is gone becomes Undeployed
                // with health Unknown. One whose VM still exists returns to Deployed and keeps its
                // last health status.
                instance.setState(vmExists ? PlatformServiceInstanceState.Deployed.toString() : PlatformServiceInstanceState.Undeployed.toString());
                instance.setHealthStatus(vmExists ? instance.getHealthStatus() : PlatformServiceHealthStatus.Unknown.toString());
            }
            instance.setLastError("operation interrupted by management node restart");
            instance.setActiveApiId(null);
            dbf.update(instance);

            // Only rows that are now Undeployed drop their backup schedule, and the NopeCompletion
            // ignores the outcome. The row itself stays; removeUndeployedInstances removes
            // Undeployed rows when their package is deleted.
            if (Objects.equals(instance.getState(), PlatformServiceInstanceState.Undeployed.toString())) {
                cleanupZCenterBackupSchedule(instance, new NopeCompletion());
            }
        }
    }

    /**
     * True only when apiId is non-null and a long job with that api id is in a state outside
     * LongJobState.finalStates.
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
     * Keys the driver by its own getServiceType. getDriver matches that key against the
     * serviceType of a package or instance.
     */
    private void registerDriver(PlatformServiceDriver driver) {
        drivers.put(driver.getServiceType(), driver);
    }

    /**
     * Throws the exception built by operr(...).toException() for a type with no driver, null
     * included. Callers that need a failure result, such as submitInstallAndHealthCheck and
     * checkHealth, catch exceptions around this lookup and report them as the step's failure.
     */
    private PlatformServiceDriver getDriver(String serviceType) {
        PlatformServiceDriver driver = drivers.get(serviceType);
        if (driver == null) {
            throw Platform.operr("unsupported platform service type[%s]", serviceType).toException();
        }
        return driver;
    }

    /**
     * Fails in two cases: there is no driver for the type (from getDriver), or the driver does not
     * implement PlatformServiceBackupDriver. It has package access, so other classes in this
     * package can call it.
     */
    PlatformServiceBackupDriver getBackupDriver(String serviceType) {
        PlatformServiceDriver driver = getDriver(serviceType);
        if (!(driver instanceof PlatformServiceBackupDriver)) {
            throw Platform.operr("platform service type[%s] does not support backup", serviceType).toException();
        }
        return (PlatformServiceBackupDriver) driver;
    }

    /**
     * One queue per service type, used by the upload chain task, so uploads of the same type run
     * one at a time. If the type is null, the queue falls back to the resource uuid. Example: type
     * "ZCenter" gives "platform-service-package-ZCenter".
     */
    final String resolvePackageSyncSignature(String serviceType, String fallbackId) {
        return String.format("platform-service-package-%s", serviceType == null ? fallbackId : serviceType);
    }

    final String resolvePackageSyncSignatureByPackageUuid(String packageUuid) {
        // findValue yields null when no package row matches the uuid or its serviceType is null.
        // The uuid is then used instead, so a package p1 that is not stored yet gets
        // platform-service-package-p1 and shares a queue only with work on that uuid.
        String serviceType = Q.New(PlatformServicePackageVO.class)
                .select(PlatformServicePackageVO_.serviceType)
                .eq(ResourceVO_.uuid, packageUuid)
                .findValue();
        return resolvePackageSyncSignature(serviceType, packageUuid);
    }

    /**
     * Uses the same format as the package signature. An instance of type ZCenter gets
     * platform-service-package-ZCenter, so tasks keyed by either method share one queue.
     */
    final String resolvePackageSyncSignatureByInstanceUuid(String instanceUuid) {
        String serviceType = Q.New(PlatformServiceInstanceVO.class)
                .select(PlatformServiceInstanceVO_.serviceType)
                .eq(ResourceVO_.uuid, instanceUuid)
                .findValue();
        return resolvePackageSyncSignature(serviceType, instanceUuid);
    }

    /**
     * Each API type goes to its own handle overload. An API message of any other type goes to
     * dealWithUnknownMessage.
     */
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

    /**
     * Runs the handler inside LogSafeAspect's around advice. A JoinPoint built from ajc$tjp_0 and
     * the message is packed, with this, into HandleUploadClosure for the advice. The steps are in
     * the static handle_aroundBody0 below, which takes the manager as self. The other handlers and
     * async methods have the same shape, each with its own descriptor and closure.
     */
    @LogSafe
    private void handle(APIUploadPlatformServicePackageMsg msg) {
        JoinPoint point = Factory.makeJP(ajc$tjp_0, this, this, msg);
        LogSafeAspect.aspectOf().ajc$around$org_fenlario_core_aspect_LogSafeAspect$1$bd747a33(this, new HandleUploadClosure(new Object[]{this, msg, point}));
    }

    static final void handle_aroundBody0(PlatformServiceManager self, APIUploadPlatformServicePackageMsg msg, JoinPoint point) {
        APIUploadPlatformServicePackageEvent evt = new APIUploadPlatformServicePackageEvent(msg.getId());
        // buildUploadPackageLongJobMsg may give msg a fresh resourceUuid before it serializes msg.
        // So the job data and the long job target carry the same package uuid.
        SubmitLongJobMsg smsg = self.buildUploadPackageLongJobMsg(msg);
        // The long job's reply drives the API event, which carries the long job on success and the
        // error on failure. The per-job event callback does nothing.
        self.longJobMgr.submitLongJob(smsg, new UploadPlatformServicePackageLongJobCallBack(self, msg, new AsyncBackup[0], evt), jobEvt -> {});
    }

    /**
     * For example, a message with no resourceUuid gets a new uuid u. With no long job name, the
     * job is named upload-platform-service-package-u. The description prefers longJobDescription
     * and falls back to the message description. The uuid is set on msg before toJsonString, so
     * the serialized job data includes it.
     */
    private SubmitLongJobMsg buildUploadPackageLongJobMsg(APIUploadPlatformServicePackageMsg msg) {
        String packageUuid = msg.getResourceUuid();
        if (StringUtils.isEmpty(packageUuid)) {
            packageUuid = Platform.getUuid();
            msg.setResourceUuid(packageUuid);
        }
        SubmitLongJobMsg smsg = new SubmitLongJobMsg();
        smsg.setName(StringUtils.isEmpty(msg.getLongJobName()) ? String.format("upload-platform-service-package-%s", packageUuid) : msg.getLongJobName());
        smsg.setDescription(StringUtils.isEmpty(msg.getLongJobDescription()) ? msg.getDescription() : msg.getLongJobDescription());
        smsg.setJobName(APIUploadPlatformServicePackageMsg.class.getSimpleName());
        smsg.setJobData(JSONObjectUtil.toJsonString(msg));
        smsg.setTargetResourceUuid(packageUuid);
        smsg.setSystemTags(msg.getSystemTags());
        smsg.setUserTags(msg.getUserTags());
        // The account comes from the caller's session, so the long job belongs to the account that
        // made the request.
        smsg.setAccountUuid(msg.getSession().getAccountUuid());
        return smsg;
    }

    /**
     * Same LogSafeAspect wrapping as the API handler above, here with ajc$tjp_1. This is the one
     * non-API message that handleMessage accepts.
     */
    @LogSafe
    private void handle(UploadPlatformServicePackageMsg msg) {
        JoinPoint point = Factory.makeJP(ajc$tjp_1, this, this, msg);
        LogSafeAspect.aspectOf().ajc$around$org_fenlario_core_aspect_LogSafeAspect$1$bd747a33(this, new PlatformServiceManager$AjcClosure3(new Object[]{this, msg, point}));
    }

    static final void handle_aroundBody2(PlatformServiceManager self, UploadPlatformServicePackageMsg msg, JoinPoint point) {
        // Runs in the per-type package queue, so uploads of the same service type run one at a time.
        self.thdf.chainSubmit(new UploadPlatformServicePackageChainTask(self, msg, new AsyncBackup[0], msg));
    }

    @LogSafe
    private void handle(APIQueryPlatformServicePackageMsg msg) {
        JoinPoint point = Factory.makeJP(ajc$tjp_2, this, this, msg);
        LogSafeAspect.aspectOf().ajc$around$org_fenlario_core_aspect_LogSafeAspect$1$bd747a33(this, new PlatformServiceManager$AjcClosure5(new Object[]{this, msg, point}));
    }

    /**
     * Answers synchronously. QueryFacade runs the query the message describes, and its inventories
     * go straight into the reply.
     */
    static final void handle_aroundBody4(PlatformServiceManager self, APIQueryPlatformServicePackageMsg msg, JoinPoint point) {
        APIQueryPlatformServicePackageReply reply = new APIQueryPlatformServicePackageReply();
        reply.setInventories(self.qf.query(msg, PlatformServicePackageInventory.class));
        self.bus.reply(msg, reply);
    }

    /**
     * AsyncSafeAspect wraps the call with ajc$tjp_3. The result reaches the caller only through
     * completion, from whichever import or upload path the body picks.
     */
    @AsyncSafe
    private void uploadPackage(UploadPlatformServicePackageMsg msg, ReturnValueCompletion<PlatformServicePackageInventory> completion) {
        JoinPoint point = Factory.makeJP(ajc$tjp_3, this, this, msg, completion);
        AsyncSafeAspect.aspectOf().ajc$around$org_fenlario_core_aspect_AsyncSafeAspect$1$290c01af(new PlatformServiceManager$AjcClosure7(new Object[]{this, msg, completion, point}), point);
    }

    /**
     * Stores the package row as Uploading with the caller's activeApiId before any transfer
     * starts, so restart recovery can find it. Progress is reported before persistAndRefresh, so
     * anything reportPackageProgress writes to vo is saved with the insert.
     */
    static final void uploadPackage_aroundBody6(PlatformServiceManager self, UploadPlatformServicePackageMsg msg,
                                                ReturnValueCompletion completion, JoinPoint point) {
        PlatformServicePackageVO vo = new PlatformServicePackageVO();
        vo.setUuid(msg.getResourceUuid());
        vo.setName(msg.getName());
        vo.setDescription(msg.getDescription());
        vo.setServiceType(msg.getServiceType());
        // An empty or null artifactType is stored as Qcow2.
        vo.setArtifactType(StringUtils.isEmpty(msg.getArtifactType()) ? "Qcow2" : msg.getArtifactType());
        vo.setVersion(msg.getVersion());
        vo.setStatus(PlatformServicePackageStatus.Uploading.toString());
        vo.setActiveApiId(msg.getActiveApiId());
        String initialStage = self.isUpload(msg.getUrl()) ? "UploadFile" : "ImportImage";
        String initialStep = self.isUpload(msg.getUrl()) ? "waiting for local qcow2 upload" : "import qcow2 as root volume template";
        self.reportPackageProgress(vo, PlatformServiceOperationState.Running, initialStage, 1, 2, 10, initialStep, null);
        vo = self.dbf.persistAndRefresh(vo);

        if (self.isUpload(msg.getUrl())) {
            self.uploadLocalPackageFileToBackupStorage(msg, vo, completion);
        } else {
            self.importPackageImage(msg, vo, msg.getUrl(), completion);
        }
    }

    @AsyncSafe
    private void importPackageImage(UploadPlatformServicePackageMsg msg, PlatformServicePackageVO vo, String imageUrl, ReturnValueCompletion<PlatformServicePackageInventory> completion) {
        JoinPoint point = Factory.makeJP(ajc$tjp_4, this, this, new Object[]{msg, vo, imageUrl, completion});
        AsyncSafeAspect.aspectOf().ajc$around$org_fenlario_core_aspect_AsyncSafeAspect$1$290c01af(new PlatformServiceManager$AjcClosure9(new Object[]{this, msg, vo, imageUrl, completion, point}), point);
    }

    /**
     * Asks the image service, in the caller's session, to add the url as a qcow2 root volume
     * template. The image gets a new uuid, the Linux platform, virtio and the system flag. The
     * reply goes to UploadPlatformServicePackageImportCallBack together with vo, completion and
     * msg.
     */
    static final void importPackageImage_aroundBody8(PlatformServiceManager self, UploadPlatformServicePackageMsg msg,
                                                     PlatformServicePackageVO vo, String url,
                                                     ReturnValueCompletion completion, JoinPoint point) {
        AddImageMsg amsg = new AddImageMsg();
        amsg.setSession(msg.getSession());
        amsg.setResourceUuid(Platform.getUuid());
        amsg.setName(msg.getName());
        amsg.setDescription(msg.getDescription());
        amsg.setUrl(url);
        amsg.setFormat(ImageConstant.QCOW2_FORMAT_STRING);
        amsg.setMediaType(ImageConstant.ImageMediaType.RootVolumeTemplate.toString());
        amsg.setType(ImageConstant.ZSTACK_IMAGE_TYPE);
        amsg.setPlatform(ImagePlatform.Linux.toString());
        amsg.setVirtio(true);
        amsg.setSystem(true);
        // Only a requested backup storage is passed on; otherwise the list is left unset.
        // resolveImportedBackupStorageUuid can later pick the single backup storage where the
        // image ended up Ready.
        if (msg.getBackupStorageUuid() != null) {
            amsg.setBackupStorageUuids(Collections.singletonList(msg.getBackupStorageUuid()));
        }
        self.bus.makeLocalServiceId(amsg, ImageConstant.SERVICE_ID);
        self.bus.send(amsg, new UploadPlatformServicePackageImportCallBack(self, completion, new AsyncBackup[0], vo, completion, msg));
    }

    private void uploadLocalPackageFileToBackupStorage(final UploadPlatformServicePackageMsg msg,
                                                       final PlatformServicePackageVO vo,
                                                       final ReturnValueCompletion<PlatformServicePackageInventory> completion) {
        JoinPoint point = Factory.makeJP(ajc$tjp_5, this, this, new Object[]{msg, vo, completion});
        AsyncSafeAspect.aspectOf().ajc$around$org_fenlario_core_aspect_AsyncSafeAspect$1$290c01af(new UploadLocalPackageClosure(new Object[]{this, msg, vo, completion, point}), point);
    }

    /**
     * Picks a backup storage first. If none is usable, the row already stored becomes UploadFailed
     * at step 1 of 2 with 100%, its activeApiId is cleared and the completion fails. Such a row
     * stays until it is deleted or removed by removeFailedPackages.
     */
    static final void uploadLocalPackageFileToBackupStorage_aroundBody10(PlatformServiceManager self,
                                                                         UploadPlatformServicePackageMsg msg,
                                                                         PlatformServicePackageVO vo,
                                                                         ReturnValueCompletion completion,
                                                                         JoinPoint point) {
        String backupStorageUuid = self.resolveBackupStorageUuid(msg.getBackupStorageUuid());
        if (backupStorageUuid == null) {
            vo.setStatus(PlatformServicePackageStatus.UploadFailed.toString());
            self.reportPackageProgress(vo, PlatformServiceOperationState.Failed, "UploadFile", 1, 2, 100,
                    "prepare local file upload failed",
                    "failed to find backup storage state=Enabled and status=Connected to upload package");
            vo.setActiveApiId(null);
            self.dbf.updateAndRefresh(vo);
            completion.fail(Platform.operr("failed to find backup storage state=Enabled and status=Connected to upload platform service package"));
            return;
        }

        // The install path is derived from the package uuid and the source URL. The same path is
        // where the upload tracker later finds the file to import it.
        String installPath = self.buildUploadInstallPath(vo.getUuid(), msg.getUrl());
        // The backup storage receives the source url, the computed install path and the package
        // uuid as task uuid. The message is routed to the service that owns that backup storage
        // uuid.
        UploadFileToBackupStorageHostMsg umsg = new UploadFileToBackupStorageHostMsg();
        umsg.setBackupStorageUuid(backupStorageUuid);
        umsg.setUrl(msg.getUrl());
        umsg.setInstallPath(installPath);
        umsg.setTaskUuid(vo.getUuid());
        self.bus.makeTargetServiceIdByResourceUuid(umsg, BackupStorageConstant.SERVICE_ID, backupStorageUuid);
        self.bus.send(umsg, new UploadPlatformServicePackageUploadCallBack(self, completion, new AsyncBackup[0], vo, completion, backupStorageUuid, installPath, msg));
    }

    /**
     * A requested uuid wins even if the image has no Ready ref there. Otherwise the distinct
     * backup storages with a Ready ref are collected, and only a count of exactly one yields a
     * uuid. Example: refs bs1 Ready, bs1 Ready and bs2 not Ready give [bs1] and return bs1. Refs
     * bs1 Ready and bs2 Ready give two uuids and return null.
     */
    final String resolveImportedBackupStorageUuid(String requestedBackupStorageUuid, ImageInventory image) {
        if (requestedBackupStorageUuid != null) {
            return requestedBackupStorageUuid;
        }

        List<String> backupStorageUuids = image.getBackupStorageRefs().stream()
                .filter(ref -> ImageStatus.Ready.toString().equals(ref.getStatus()))
                .map(ImageBackupStorageRefInventory::getBackupStorageUuid)
                .distinct()
                .collect(Collectors.toList());

        return backupStorageUuids.size() == 1 ? backupStorageUuids.get(0) : null;
    }

    /**
     * A requested uuid is accepted only if that backup storage exists and is Enabled and
     * Connected; otherwise the result is null, with no fallback to another one. With no request,
     * the Enabled and Connected backup storage with the largest non-null availableCapacity is
     * chosen, or null when there is none.
     */
    private String resolveBackupStorageUuid(String backupStorageUuid) {
        if (backupStorageUuid != null) {
            BackupStorageVO bs = Q.New(BackupStorageVO.class)
                    .eq(ResourceVO_.uuid, backupStorageUuid)
                    .find();
            if (bs != null && bs.getState() == BackupStorageState.Enabled && bs.getStatus() == BackupStorageStatus.Connected) {
                return bs.getUuid();
            }
            return null;
        }

        return Q.New(BackupStorageVO.class)
                .eq(BackupStorageAO_.state, BackupStorageState.Enabled)
                .eq(BackupStorageAO_.status, BackupStorageStatus.Connected)
                .notNull(BackupStorageAO_.availableCapacity)
                .orderByDesc(BackupStorageAO_.availableCapacity)
                .select(ResourceVO_.uuid)
                .limit(1)
                .findValue();
    }

    private String buildUploadInstallPath(String packageUuid, String url) {
        String fileName = PathUtil.fileName(StringUtils.removeStart(url, "upload://"));
        if (StringUtils.isEmpty(fileName)) {
            fileName = "package.qcow2";
        }
        fileName = fileName.replaceAll("[^A-Za-z0-9._-]", "_");
        return String.format("/opt/zstack/platform-service-packages/%s/%s", packageUuid, fileName);
    }

    /**
     * Returns false when the tracker has no upload data for the package uuid; the caller then
     * marks the package UploadFailed. Otherwise it reports the upload Running again at step 1 of
     * 2, saves the row and restarts tracking from the stored data. Returning true makes the caller
     * leave activeApiId in place.
     */
    private boolean resumeLocalPackageUpload(PlatformServicePackageVO pkg) {
        UploadPlatformServicePackageToBackupStorageData data = UploadPlatformServicePackageToBackupStorageTracker.getUploadData(pkg.getUuid());
        if (data == null) {
            return false;
        }

        logger.info(String.format("resume tracking upload platform service package[uuid:%s] after management node restart", pkg.getUuid()));
        reportPackageProgress(pkg, PlatformServiceOperationState.Running, "UploadFile", 1, 2, 10,
                "resume local qcow2 upload tracking", null);
        dbf.updateAndRefresh(pkg);
        new UploadPlatformServicePackageToBackupStorageTracker().runTrackTask(data);
        return true;
    }

    /**
     * A null error gives the fixed text "local file upload failed"; otherwise the error's details
     * become the progress error. Progress is reported at 100% before activeApiId is cleared, and
     * then the row is saved.
     */
    final void markUploadFileSessionFailed(PlatformServicePackageVO current, ErrorCode error) {
        current.setStatus(PlatformServicePackageStatus.UploadFailed.toString());
        String message = error == null ? "local file upload failed" : error.getDetails();
        reportPackageProgress(current, PlatformServiceOperationState.Failed, "UploadFile", 1, 2, 100,
                "local qcow2 upload failed", message);
        current.setActiveApiId(null);
        dbf.updateAndRefresh(current);
    }

    private boolean isUpload(String url) {
        return url != null && url.startsWith("upload://");
    }

    /**
     * Same LogSafeAspect wrapping, with ajc$tjp_6 and HandleDeployClosure.
     */
    private void handle(final APIDeployPlatformServiceMsg msg) {
        JoinPoint point = Factory.makeJP(ajc$tjp_6, this, this, msg);
        LogSafeAspect.aspectOf().ajc$around$org_fenlario_core_aspect_LogSafeAspect$1$bd747a33(this, new HandleDeployClosure(new Object[]{this, msg, point}));
    }

    /**
     * Queues deployments per package uuid, so two deploy requests for one package run one after
     * the other. The conditional status update in deploy still guards against work outside this
     * queue. The API event is published from the completion, on success or failure, and only then
     * does the queue move to the next task.
     */
    static final void handle_aroundBody12(PlatformServiceManager self, APIDeployPlatformServiceMsg msg, JoinPoint point) {
        self.thdf.chainSubmit(new ChainTask(msg) {
            @Override
            public String getSyncSignature() {
                return String.format("deploy-platform-service-%s", msg.getPackageUuid());
            }

            @Override
            public void run(SyncTaskChain chain) {
                // A one-element array, so the anonymous completion can change it. If the
                // completion were called a second time, it would publish another event but would
                // not call chain.next() again, so this completion never advances the queue twice.
                final boolean[] completed = new boolean[1];
                self.deploy(msg, new ReturnValueCompletion<PlatformServiceInstanceInventory>(msg) {
                    @Override
                    public void success(PlatformServiceInstanceInventory returnValue) {
                        APIDeployPlatformServiceEvent evt = new APIDeployPlatformServiceEvent(msg.getId());
                        evt.setInventory(returnValue);
                        self.bus.publish(evt);
                        checkCompleted();
                    }

                    @Override
                    public void fail(ErrorCode errorCode) {
                        APIDeployPlatformServiceEvent evt = new APIDeployPlatformServiceEvent(msg.getId());
                        evt.setError(errorCode);
                        self.bus.publish(evt);
                        checkCompleted();
                    }

                    private void checkCompleted() {
                        if (!completed[0]) {
                            completed[0] = true;
                            chain.next();
                        }
                    }
                });
            }

            @Override
            public String getName() {
                return getSyncSignature();
            }
        });
    }

    private void deploy(final APIDeployPlatformServiceMsg msg, final ReturnValueCompletion<PlatformServiceInstanceInventory> completion) {
        JoinPoint point = Factory.makeJP(ajc$tjp_7, this, this, msg, completion);
        AsyncSafeAspect.aspectOf().ajc$around$org_fenlario_core_aspect_AsyncSafeAspect$1$290c01af(new DeployClosure(new Object[]{this, msg, completion, point}), point);
    }

    /**
     * Runs the checks, claims the package, creates the instance row and sends CreateVmInstanceMsg.
     * From the claim on, every exit returns the package to Uploaded: the early failures call
     * releaseDeployingPackage directly, and the later outcomes go through releaseCompletion. A
     * successful deployment also leaves the package Uploaded; only the instance stays Deployed.
     */
    static final void deploy_aroundBody14(PlatformServiceManager self, APIDeployPlatformServiceMsg msg,
                                          ReturnValueCompletion completion, JoinPoint point) {
        PlatformServicePackageVO pkg = self.dbf.findByUuid(msg.getPackageUuid(), PlatformServicePackageVO.class);
        if (pkg == null) {
            completion.fail(Platform.operr("platform service package[uuid:%s] not found", msg.getPackageUuid()));
            return;
        }
        // This first status check gives a readable error before the claim is tried. The claim
        // below repeats the same test inside the update itself.
        if (!Objects.equals(pkg.getStatus(), PlatformServicePackageStatus.Uploaded.toString())) {
            completion.fail(Platform.operr("platform service package[uuid:%s] is in status[%s], only [%s] can be deployed",
                    pkg.getUuid(), pkg.getStatus(), PlatformServicePackageStatus.Uploaded));
            return;
        }
        // Claims the package with a conditional update: the status moves from Uploaded to
        // Deploying and activeApiId is set, only if the row is still Uploaded. A count other than
        // 1 means another operation changed the status, or deleted the row, between the read above
        // and this update. The error then reports the current status, or Deleted.
        int updated = SQL.New(PlatformServicePackageVO.class)
                .eq(ResourceVO_.uuid, pkg.getUuid())
                .eq(PlatformServicePackageVO_.status, PlatformServicePackageStatus.Uploaded.toString())
                .set(PlatformServicePackageVO_.status, PlatformServicePackageStatus.Deploying.toString())
                .set(PlatformServicePackageVO_.activeApiId, msg.getId())
                .update();
        if (updated != 1) {
            PlatformServicePackageVO current = self.dbf.findByUuid(msg.getPackageUuid(), PlatformServicePackageVO.class);
            completion.fail(Platform.operr("platform service package[uuid:%s] is in status[%s], cannot deploy now",
                    msg.getPackageUuid(), current == null ? "Deleted" : current.getStatus()));
            return;
        }
        // Reloaded so that pkg carries the Deploying status and activeApiId just written, not the
        // values read before the claim.
        pkg = self.dbf.findByUuid(msg.getPackageUuid(), PlatformServicePackageVO.class);

        // Both checks release the claim themselves before failing, because releaseCompletion is
        // not built yet.
        if (!self.isPackageImageReady(pkg, msg)) {
            self.releaseDeployingPackage(pkg.getUuid());
            completion.fail(Platform.operr("platform service package[uuid:%s] image[uuid:%s] is not ready for deployment",
                    pkg.getUuid(), pkg.getImageUuid()));
            return;
        }

        ErrorCode activeInstanceError = self.validateNoActiveInstanceForDeploy(pkg);
        if (activeInstanceError != null) {
            self.releaseDeployingPackage(pkg.getUuid());
            completion.fail(activeInstanceError);
            return;
        }

        // Wraps the caller's completion so that every result from VM creation onward first resets
        // the package to Uploaded. The reset only matches a Deploying row, so it does nothing if
        // the status has already moved on.
        final ReturnValueCompletion<PlatformServiceInstanceInventory> releaseCompletion =
                new ReturnValueCompletion<PlatformServiceInstanceInventory>(completion) {
                    @Override
                    public void success(PlatformServiceInstanceInventory returnValue) {
                        self.releaseDeployingPackage(msg.getPackageUuid());
                        completion.success(returnValue);
                    }

                    @Override
                    public void fail(ErrorCode errorCode) {
                        self.releaseDeployingPackage(msg.getPackageUuid());
                        completion.fail(errorCode);
                    }
                };

        // The instance row is stored as Deploying, with health Unknown and the deploy api id, so
        // restart recovery and getDeployingInstance can recognise it. Progress step 1 of 6 at 5%
        // is reported before the insert, so the insert also saves the null lastError that
        // reportInstanceProgress sets.
        PlatformServiceInstanceVO instance = new PlatformServiceInstanceVO();
        instance.setUuid(Platform.getUuid());
        instance.setName(StringUtils.isEmpty(msg.getName()) ? pkg.getName() : msg.getName());
        instance.setDescription(msg.getDescription());
        instance.setServiceType(pkg.getServiceType());
        instance.setPackageUuid(pkg.getUuid());
        instance.setState(PlatformServiceInstanceState.Deploying.toString());
        instance.setHealthStatus(PlatformServiceHealthStatus.Unknown.toString());
        instance.setActiveApiId(msg.getId());
        self.reportInstanceProgress(instance, PlatformServiceOperationState.Running, "CreateVm", 1, 6, 5, "create service VM", null);
        instance = self.dbf.persistAndRefresh(instance);

        CreateVmInstanceMsg cmsg = self.buildCreateVmMsg(msg, pkg, instance);
        PlatformServiceInstanceVO finalInstance = instance;
        self.bus.makeLocalServiceId(cmsg, VmInstanceConstant.SERVICE_ID);
        self.bus.send(cmsg, new CloudBusCallBack(releaseCompletion) {
            @Override
            public void run(MessageReply reply) {
                // A failed VM creation marks the instance failed at stage CreateVm. The cleanup
                // then finds no VM uuid on the row and only finishes the failed state.
                if (!reply.isSuccess()) {
                    self.markDeployFailedAndCleanup(finalInstance.getUuid(), "CreateVm", reply.getError(), releaseCompletion);
                    return;
                }

                CreateVmInstanceReply r = reply.castReply();
                VmInstanceInventory vm = r.getInventory();
                // The instance is read again because VM creation takes time, and an undeploy
                // running in its own queue can have moved the instance out of Deploying. In that
                // case the newly created VM is destroyed and the completion fails.
                PlatformServiceInstanceVO current = self.getDeployingInstance(finalInstance.getUuid());
                if (current == null) {
                    self.cleanupFailedDeploymentVm(finalInstance.getUuid(), vm.getUuid(),
                            Platform.operr("platform service instance[uuid:%s] is no longer deploying", finalInstance.getUuid()),
                            releaseCompletion);
                    return;
                }
                // The VM uuid is saved before the install steps, so a later failure, undeploy or
                // restart recovery can find and destroy this VM. Progress moves to step 1 of 6 at
                // 30%.
                current.setVmInstanceUuid(vm.getUuid());
                self.reportInstanceProgress(current, PlatformServiceOperationState.Running, "CreateVm", 1, 6, 30, "service VM created", null);
                self.dbf.updateAndRefresh(current);
                self.submitInstallAndHealthCheck(current.getUuid(), vm, msg.getLanguage(), msg.getMnUsername(),
                        msg.getMnPassword(), releaseCompletion);
            }
        });
    }

    /**
     * Returns false when the package has no image, or the image row is missing or not Ready. Only
     * an expected format of qcow2 also requires the image format to be qcow2; when raw is
     * expected, any Ready image passes. Example: no primary storage given and image format raw
     * returns false.
     */
    private boolean isPackageImageReady(PlatformServicePackageVO pkg, APIDeployPlatformServiceMsg msg) {
        if (pkg == null || pkg.getImageUuid() == null) {
            return false;
        }
        ImageVO image = dbf.findByUuid(pkg.getImageUuid(), ImageVO.class);
        if (image == null || image.getStatus() != ImageStatus.Ready) {
            return false;
        }
        String expectedFormat = getExpectedImageFormat(msg);
        if (Objects.equals(expectedFormat, "qcow2")) {
            return Objects.equals(image.getFormat(), "qcow2");
        }
        return true;
    }

    /**
     * With no primary storage requested, the result is qcow2. Otherwise the primary storage type
     * is looked up: the one type tested here gives raw, and any other type, including null for an
     * unknown uuid, gives qcow2.
     */
    private String getExpectedImageFormat(APIDeployPlatformServiceMsg msg) {
        if (StringUtils.isEmpty(msg.getPrimaryStorageUuidForRootVolume())) {
            return "qcow2";
        }
        String psType = Q.New(PrimaryStorageVO.class)
                .select(PrimaryStorageAO_.type)
                .eq(ResourceVO_.uuid, msg.getPrimaryStorageUuidForRootVolume())
                .findValue();
        return Objects.equals(psType, "Ceph") ? "raw" : "qcow2";
    }

    /**
     * Matches by service type, not by package, so an active instance from any package of the same
     * type blocks the deploy. Deploying, Deployed, DeployFailed and Undeploying block; Undeployed
     * does not. The error names the first blocking instance found.
     */
    private ErrorCode validateNoActiveInstanceForDeploy(PlatformServicePackageVO pkg) {
        List<String> activeStates = Arrays.asList(
                PlatformServiceInstanceState.Deploying.toString(),
                PlatformServiceInstanceState.Deployed.toString(),
                PlatformServiceInstanceState.DeployFailed.toString(),
                PlatformServiceInstanceState.Undeploying.toString()
        );
        List<PlatformServiceInstanceVO> instances = Q.New(PlatformServiceInstanceVO.class)
                .eq(PlatformServiceInstanceVO_.serviceType, pkg.getServiceType())
                .in(PlatformServiceInstanceVO_.state, activeStates)
                .list();
        for (PlatformServiceInstanceVO instance : instances) {
            // a DeployFailed instance without a VM does not block a new deployment
            if (Objects.equals(instance.getState(), PlatformServiceInstanceState.DeployFailed.toString())
                    && instance.getVmInstanceUuid() == null) {
                // For example, a deploy that failed at CreateVm, or whose VM cleanup succeeded,
                // leaves DeployFailed with no VM uuid and is skipped. One whose VM destroy failed
                // keeps its VM uuid and blocks.
                continue;
            }
            return Platform.operr(
                    "platform service[%s] already has instance[uuid:%s,state:%s], undeploy it before deploying again",
                    pkg.getServiceType(), instance.getUuid(), instance.getState());
        }
        return null;
    }

    /**
     * Conditional on Deploying, so it changes nothing once the package has left that status, and a
     * second call leaves the first result in place. activeApiId is cleared together with the
     * status.
     */
    final void releaseDeployingPackage(String packageUuid) {
        SQL.New(PlatformServicePackageVO.class)
                .eq(ResourceVO_.uuid, packageUuid)
                .eq(PlatformServicePackageVO_.status, PlatformServicePackageStatus.Deploying.toString())
                .set(PlatformServicePackageVO_.status, PlatformServicePackageStatus.Uploaded.toString())
                .set(PlatformServicePackageVO_.activeApiId, null)
                .update();
    }

    /**
     * Copies sizing and placement from the request, the image from the package, and the name and
     * description from the instance. The VM gets a fresh uuid that is unrelated to the instance
     * uuid. It is owned by the caller's account, created with strategy InstantStart and tagged HA
     * NeverStop.
     */
    private CreateVmInstanceMsg buildCreateVmMsg(APIDeployPlatformServiceMsg msg, PlatformServicePackageVO pkg, PlatformServiceInstanceVO instance) {
        CreateVmInstanceMsg cmsg = new CreateVmInstanceMsg();
        cmsg.setAccountUuid(msg.getSession().getAccountUuid());
        cmsg.setResourceUuid(Platform.getUuid());
        cmsg.setName(instance.getName());
        cmsg.setDescription(instance.getDescription());
        cmsg.setImageUuid(pkg.getImageUuid());
        cmsg.setCpuNum(msg.getCpuNum());
        cmsg.setMemorySize(msg.getMemorySize());
        // The first L3 network in the request becomes the default network and also carries the
        // static IP below. So the request needs at least one L3 uuid; an empty list throws from
        // get(0).
        cmsg.setL3NetworkSpecs(NewVmInstanceMsgBuilder.getVmNicSpecsFromVmNicParams(null, msg.getL3NetworkUuids()));
        cmsg.setDefaultL3NetworkUuid(msg.getL3NetworkUuids().get(0));
        cmsg.setClusterUuid(msg.getClusterUuid());
        cmsg.setHostUuid(msg.getHostUuid());
        cmsg.setPrimaryStorageUuidForRootVolume(msg.getPrimaryStorageUuidForRootVolume());
        cmsg.setAllocatorStrategy(msg.getAllocatorStrategy());
        cmsg.setType("MevocoVm");
        cmsg.setPlatform(ImagePlatform.Linux.toString());
        // The same architecture is set on the VM and its root disk, and it also decides the boot
        // mode tag.
        String architecture = resolveTargetArchitecture(msg, pkg);
        cmsg.setArchitecture(architecture);
        cmsg.getRootDisk().setPlatform(ImagePlatform.Linux.toString());
        cmsg.getRootDisk().setArchitecture(architecture);
        applyBootModeForArchitecture(cmsg, architecture);
        cmsg.setVirtio(true);
        cmsg.setStrategy(VmCreationStrategy.InstantStart.toString());
        cmsg.addSystemTag(HaSystemTags.HA.instantiateTag(map(
                e(HaSystemTags.HA_TOKEN, VmHaLevel.NeverStop.toString()))));

        // Static addressing is applied only when a static IP is given. It adds three tags, for IP,
        // netmask and gateway, all bound to the first L3 network.
        if (!StringUtils.isEmpty(msg.getStaticIp())) {
            String l3Uuid = msg.getL3NetworkUuids().get(0);
            cmsg.addSystemTag(VmSystemTags.STATIC_IP.instantiateTag(map(
                    e(VmSystemTags.STATIC_IP_L3_UUID_TOKEN, l3Uuid),
                    e(VmSystemTags.STATIC_IP_TOKEN, msg.getStaticIp()))));
            cmsg.addSystemTag(VmSystemTags.IPV4_NETMASK.instantiateTag(map(
                    e(VmSystemTags.IPV4_NETMASK_L3_UUID_TOKEN, l3Uuid),
                    e(VmSystemTags.IPV4_NETMASK_TOKEN, msg.getNetmask()))));
            cmsg.addSystemTag(VmSystemTags.IPV4_GATEWAY.instantiateTag(map(
                    e(VmSystemTags.IPV4_GATEWAY_L3_UUID_TOKEN, l3Uuid),
                    e(VmSystemTags.IPV4_GATEWAY_TOKEN, msg.getGateway()))));
        }

        return cmsg;
    }

    /**
     * Example: AARCH64 matches because the test uses equalsIgnoreCase, and the UEFI boot mode tag
     * is added. x86_64 or null returns without a tag.
     */
    private void applyBootModeForArchitecture(CreateVmInstanceMsg msg, String architecture) {
        // aarch64 VMs are created with UEFI boot mode
        if (!ImageArchitecture.aarch64.toString().equalsIgnoreCase(architecture)) {
            return;
        }
        msg.addSystemTag(VmSystemTags.BOOT_MODE.instantiateTag(map(
                e(VmSystemTags.BOOT_MODE_TOKEN, ImageBootMode.UEFI.toString()))));
    }

    /**
     * Tries each source in order until one gives a non-empty value: the requested cluster's
     * architecture; else, if only a host is given, that host's cluster; then the host's own
     * architecture; then the package image's; finally x86_64. Example: host h1 in a cluster with
     * an empty architecture, and host architecture aarch64, resolves to aarch64.
     */
    private String resolveTargetArchitecture(APIDeployPlatformServiceMsg msg, PlatformServicePackageVO pkg) {
        String architecture = null;
        if (!StringUtils.isEmpty(msg.getClusterUuid())) {
            architecture = Q.New(ClusterVO.class).select(ClusterAO_.architecture)
                    .eq(ResourceVO_.uuid, msg.getClusterUuid()).findValue();
        } else if (!StringUtils.isEmpty(msg.getHostUuid())) {
            String clusterUuid = Q.New(HostVO.class).select(HostAO_.clusterUuid)
                    .eq(ResourceVO_.uuid, msg.getHostUuid()).findValue();
            if (!StringUtils.isEmpty(clusterUuid)) {
                architecture = Q.New(ClusterVO.class).select(ClusterAO_.architecture)
                        .eq(ResourceVO_.uuid, clusterUuid).findValue();
            }
        }

        if (StringUtils.isEmpty(architecture) && !StringUtils.isEmpty(msg.getHostUuid())) {
            architecture = Q.New(HostVO.class).select(HostAO_.architecture)
                    .eq(ResourceVO_.uuid, msg.getHostUuid()).findValue();
        }

        if (StringUtils.isEmpty(architecture) && pkg != null && !StringUtils.isEmpty(pkg.getImageUuid())) {
            architecture = Q.New(ImageVO.class).select(ImageAO_.architecture)
                    .eq(ResourceVO_.uuid, pkg.getImageUuid()).findValue();
        }

        if (StringUtils.isEmpty(architecture)) {
            return ImageArchitecture.x86_64.toString();
        }
        return architecture;
    }

    /**
     * Wrapped by AsyncSafeAspect with ajc$tjp_8. deploy calls it with releaseCompletion, so its
     * result also releases the package.
     */
    private void submitInstallAndHealthCheck(final String instanceUuid, final VmInstanceInventory vm,
                                             final String language, final String mnUsername,
                                             final String mnPassword,
                                             final ReturnValueCompletion<PlatformServiceInstanceInventory> completion) {
        JoinPoint point = Factory.makeJP(ajc$tjp_8, this, this, new Object[]{instanceUuid, vm, language, mnUsername, mnPassword, completion});
        AsyncSafeAspect.aspectOf().ajc$around$org_fenlario_core_aspect_AsyncSafeAspect$1$290c01af(new SubmitInstallClosure(new Object[]{this, instanceUuid, vm, language, mnUsername, mnPassword, completion, point}), point);
    }

    /**
     * Checks again that the instance is still Deploying, resolves the VM's IP, then asks the
     * driver to wait for SSH on that IP. The install work is queued, through
     * submitInstallAndHealthCheckWorker, only after SSH answers.
     */
    static final void submitInstallAndHealthCheck_aroundBody16(PlatformServiceManager self, String instanceUuid,
                                                               VmInstanceInventory vm, String language,
                                                               String mnUsername, String mnPassword,
                                                               ReturnValueCompletion completion, JoinPoint point) {
        PlatformServiceInstanceVO instance = self.getDeployingInstance(instanceUuid);
        if (instance == null) {
            completion.fail(Platform.operr("platform service instance[uuid:%s] is no longer deploying", instanceUuid));
            return;
        }
        String managementIp = self.getManagementIp(vm);
        // getManagementIp tries the default NIC, then a deviceId=0 NIC, then a lookup by VM uuid.
        // Without an IP the instance is marked failed under stage ResolveManagementIp and the VM
        // is destroyed.
        if (managementIp == null) {
            ErrorCode error = Platform.operr("service VM has no deviceId=0 IP address");
            self.markDeployFailedAndCleanup(instanceUuid, "ResolveManagementIp", error, completion);
            return;
        }

        // A driver lookup failure and a synchronous throw from waitSshReady both end at stage
        // WaitSsh. An OperationFailureException keeps its own error code; any other exception is
        // wrapped with its message.
        try {
            PlatformServiceDriver driver = self.getDriver(instance.getServiceType());
            driver.waitSshReady(managementIp, self.thdf, new Completion(completion) {
                @Override
                public void success() {
                    // Checked again after the wait, which can be long. If an undeploy started
                    // meanwhile, this returns null and the completion fails without marking
                    // anything, leaving the row to the undeploy. Otherwise progress moves to step
                    // 2 of 6 at 50%.
                    PlatformServiceInstanceVO running = self.getDeployingInstance(instanceUuid);
                    if (running == null) {
                        completion.fail(Platform.operr("platform service instance[uuid:%s] is no longer deploying", instanceUuid));
                        return;
                    }
                    self.reportInstanceProgress(running, PlatformServiceOperationState.Running, "WaitSsh", 2, 6, 50,
                            "SSH ready, submit install-and-health-check task", null);
                    self.dbf.updateAndRefresh(running);
                    self.submitInstallAndHealthCheckWorker(instanceUuid, vm, managementIp, language, mnUsername, mnPassword, completion);
                }

                @Override
                public void fail(ErrorCode errorCode) {
                    self.markDeployFailedAndCleanup(instanceUuid, "WaitSsh", errorCode, completion);
                }
            });
        } catch (OperationFailureException e) {
            self.markDeployFailedAndCleanup(instanceUuid, "WaitSsh", e.getErrorCode(), completion);
        } catch (Exception e) {
            ErrorCode error = Platform.operr("failed to wait for platform service instance[uuid:%s] SSH readiness: %s", instanceUuid, e.getMessage());
            self.markDeployFailedAndCleanup(instanceUuid, "WaitSsh", error, completion);
        }
    }

    private void submitInstallAndHealthCheckWorker(final String instanceUuid, final VmInstanceInventory vm,
                                                   final String managementIp,
                                                   final String language, final String mnUsername,
                                                   final String mnPassword,
                                                   final ReturnValueCompletion<PlatformServiceInstanceInventory> completion) {
        JoinPoint point = Factory.makeJP(ajc$tjp_9, this, this, new Object[]{instanceUuid, vm, managementIp, language, mnUsername, mnPassword, completion});
        AsyncSafeAspect.aspectOf().ajc$around$org_fenlario_core_aspect_AsyncSafeAspect$1$290c01af(new SubmitInstallWorkerClosure(new Object[]{this, instanceUuid, vm, managementIp, language, mnUsername, mnPassword, completion, point}), point);
    }

    /**
     * Queues the install per instance uuid, so the install steps of one instance never overlap.
     * The queue moves on once the completion has been called, success or failure. The catch covers
     * only a failure to submit the task, which is recorded at stage Install.
     */
    static final void submitInstallAndHealthCheckWorker_aroundBody18(PlatformServiceManager self, String instanceUuid,
                                                                     VmInstanceInventory vm, String managementIp,
                                                                     String language, String mnUsername,
                                                                     String mnPassword,
                                                                     ReturnValueCompletion completion,
                                                                     JoinPoint point) {
        try {
            self.thdf.chainSubmit(new ChainTask(completion) {
                @Override
                public String getSyncSignature() {
                    return String.format("install-platform-service-%s", instanceUuid);
                }

                @Override
                public void run(SyncTaskChain chain) {
                    self.runInstallAndHealthCheck(instanceUuid, vm, managementIp, language, mnUsername, mnPassword,
                            new ReturnValueCompletion<PlatformServiceInstanceInventory>(completion) {
                                @Override
                                public void success(PlatformServiceInstanceInventory returnValue) {
                                    completion.success(returnValue);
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
                    return getSyncSignature();
                }
            });
        } catch (Exception e) {
            ErrorCode error = Platform.operr("failed to submit platform service instance[uuid:%s] install task: %s", instanceUuid, e.getMessage());
            self.markDeployFailedAndCleanup(instanceUuid, "Install", error, completion);
        }
    }

    private void runInstallAndHealthCheck(final String instanceUuid, final VmInstanceInventory vm,
                                          final String managementIp,
                                          final String language, final String mnUsername,
                                          final String mnPassword,
                                          final ReturnValueCompletion<PlatformServiceInstanceInventory> completion) {
        JoinPoint point = Factory.makeJP(ajc$tjp_10, this, this, new Object[]{instanceUuid, vm, managementIp, language, mnUsername, mnPassword, completion});
        AsyncSafeAspect.aspectOf().ajc$around$org_fenlario_core_aspect_AsyncSafeAspect$1$290c01af(new PlatformServiceManager$AjcClosure21(new Object[]{this, instanceUuid, vm, managementIp, language, mnUsername, mnPassword, completion, point}), point);
    }

    static final void runInstallAndHealthCheck_aroundBody20(PlatformServiceManager self, String instanceUuid,
                                                            VmInstanceInventory vm, String managementIp,
                                                            String language, String mnUsername, String mnPassword,
                                                            ReturnValueCompletion completion, JoinPoint point) {
        // failureStage names the stage that is reported when the chain fails
        final AtomicReference<String> failureStage = new AtomicReference<>("Install");
        // driverRef and inventoryRef carry values between the flows, which run in the order listed.
        // inventoryRef is handed only to the finish flow and then to the done handler, so the
        // success result depends on that flow filling it.
        final AtomicReference<PlatformServiceDriver> driverRef = new AtomicReference<>();
        final AtomicReference<PlatformServiceInstanceInventory> inventoryRef = new AtomicReference<>();

        // Four flows run in order, each calling next to continue or fail to stop: install at step
        // 3 of 6 (55%), health check at 4 (75%), configure at 5 (90%) and finish at 6 (100%). done
        // runs after the finish flow and passes inventoryRef through AsyncSafeAspect with
        // ajc$tjp_45. error goes to lambda$7.
        SimpleFlowChain.of("install-and-health-check-platform-service")
                .then(Flow.of("install-platform-service")
                        .handle(trigger -> self.installService(instanceUuid, driverRef, managementIp, language, trigger))
                        .build())
                .then(Flow.of("check-platform-service-health")
                        .handle(trigger -> self.checkHealthStep(failureStage, instanceUuid, driverRef, managementIp, trigger))
                        .build())
                .then(Flow.of("configure-platform-service")
                        .handle(trigger -> self.configureStep(failureStage, instanceUuid, driverRef, vm, managementIp,
                                mnUsername, mnPassword, trigger))
                        .build())
                .then(Flow.of("finish-platform-service-deployment")
                        .handle(trigger -> self.finishDeployStep(instanceUuid, driverRef, managementIp, inventoryRef, trigger))
                        .build())
                .propagateExceptionTo(new AsyncBackup[]{completion})
                .done(() -> {
                    JoinPoint donePoint = Factory.makeJP(ajc$tjp_45, null, null, completion, inventoryRef);
                    AsyncSafeAspect.aspectOf().ajc$around$org_fenlario_core_aspect_AsyncSafeAspect$1$290c01af(
                            new PlatformServiceManager$AjcClosure91(new Object[]{completion, inventoryRef, donePoint}), donePoint);
                })
                .error(errorCode -> self.lambda$7(instanceUuid, failureStage, completion, errorCode))
                .start();
    }

    /**
     * The first flow. getRequiredDeployingInstance throws if the instance has left Deploying. The
     * driver chosen here is stored for the next three flows, which read it without another lookup.
     * install runs synchronously, so trigger.next() runs only after it returns. failureStage still
     * holds its initial Install while this flow runs.
     */
    private void installService(String instanceUuid, AtomicReference<PlatformServiceDriver> driverRef,
                                String managementIp, String language, FlowTrigger trigger) {
        PlatformServiceInstanceVO vo = getRequiredDeployingInstance(instanceUuid);
        driverRef.set(getDriver(vo.getServiceType()));
        reportInstanceProgress(vo, PlatformServiceOperationState.Running,
                "Install", 3, 6, 55, "install service in VM", null);
        dbf.updateAndRefresh(vo);
        driverRef.get().install(managementIp, language);
        trigger.next();
    }

    private void checkHealthStep(AtomicReference<String> failureStage, String instanceUuid,
                                 AtomicReference<PlatformServiceDriver> driverRef,
                                 String managementIp, FlowTrigger trigger) {
        // The failure stage names the running stage, so the chain's error handler (lambda$7) can
        // record the failure against it.
        failureStage.set("CheckHealth");
        // Health is set to Checking and saved before the driver call, so the row shows Checking
        // while the check runs; the finish flow later sets Healthy. The driver's completion
        // decides between next and fail.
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

    /**
     * Sets failureStage to Configure before any work, so an error reported to the chain from this
     * flow is recorded at Configure. configureAfterHealthCheck runs synchronously, and next is
     * called once it returns.
     */
    private void configureStep(AtomicReference<String> failureStage, String instanceUuid,
                               AtomicReference<PlatformServiceDriver> driverRef,
                               VmInstanceInventory vm, String managementIp,
                               String mnUsername, String mnPassword, FlowTrigger trigger) {
        failureStage.set("Configure");
        PlatformServiceInstanceVO vo = getRequiredDeployingInstance(instanceUuid);
        reportInstanceProgress(vo, PlatformServiceOperationState.Running,
                "Configure", 5, 6, 90, "configure service context", null);
        dbf.updateAndRefresh(vo);
        driverRef.get().configureAfterHealthCheck(buildDeployContext(vo, vm, managementIp, mnUsername, mnPassword));
        trigger.next();
    }

    /**
     * The last flow. The version refresh is best effort and never fails the flow.
     * reportInstanceProgress reads activeApiId, so it runs before the id is cleared; in the other
     * order the final 100% report would be dropped. The backup schedule is reconciled after the
     * row is Deployed, because ensureZCenterBackupSchedule skips instances that are not. An
     * exception from it is only logged, and the deployment still succeeds.
     */
    private void finishDeployStep(String instanceUuid,
                                  AtomicReference<PlatformServiceDriver> driverRef,
                                  String managementIp,
                                  AtomicReference<PlatformServiceInstanceInventory> inventoryRef,
                                  FlowTrigger trigger) {
        PlatformServiceInstanceVO vo = getRequiredDeployingInstance(instanceUuid);
        refreshVersionIfAvailable(driverRef.get(), vo, managementIp);
        vo.setState(PlatformServiceInstanceState.Deployed.toString());
        vo.setHealthStatus(PlatformServiceHealthStatus.Healthy.toString());
        vo.setLastHealthCheckTime(currentTimestamp());
        reportInstanceProgress(vo, PlatformServiceOperationState.Succeeded,
                "Deployed", 6, 6, 100, "service deployed", null);
        vo.setActiveApiId(null);
        vo = dbf.updateAndRefresh(vo);
        try {
            reconcileZCenterBackupSchedule(vo);
        } catch (Exception e) {
            logger.warn(String.format("failed to reconcile backup schedule after platform service instance[uuid:%s] deployment: %s",
                    instanceUuid, e.getMessage()));
        }
        // Built from the row that updateAndRefresh returned, so the inventory matches what was
        // saved.
        inventoryRef.set(PlatformServiceInstanceInventory.valueOf(vo));
        trigger.next();
    }

    static final void lambda$6_aroundBody90(ReturnValueCompletion completion, AtomicReference inventoryRef, JoinPoint point) {
        // The finish step filled the reference, so the caller gets the inventory it persisted.
        completion.success(inventoryRef.get());
    }

    /**
     * The flow chain's error handler, run inside AsyncSafeAspect with descriptor ajc$tjp_46 and
     * the error as its last argument.
     */
    private void lambda$7(String instanceUuid, AtomicReference stage, ReturnValueCompletion completion, ErrorCode error) {
        JoinPoint point = Factory.makeJP(ajc$tjp_46, this, this, new Object[]{instanceUuid, stage, completion, error});
        AsyncSafeAspect.aspectOf().ajc$around$org_fenlario_core_aspect_AsyncSafeAspect$1$290c01af(new PlatformServiceManager$AjcClosure93(new Object[]{this, instanceUuid, stage, completion, error, point}), point);
    }

    // Deployment failure callback: marks the instance as failed at the recorded stage and cleans up
    static final void lambda$7_aroundBody92(PlatformServiceManager ajc$this, String instanceUuid, AtomicReference stage, ReturnValueCompletion completion, ErrorCode error, JoinPoint point) {
        // The stage is read when the failure fires, not when the callback was built, so the
        // failure records the last stage the deployment steps stored, or "Install" if none has
        // replaced the initial value. The cast throws ClassCastException if anything other than a
        // String was put into the reference.
        ajc$this.markDeployFailedAndCleanup(instanceUuid, (String) stage.get(), error, completion);
    }

    /**
     * Collects what the driver needs to point the service back at the management node: instance
     * and VM ids, the VM's host, the management IP, the API address, the management node id, the
     * account name and password, and a new bootstrap token. The password lookup throws if the
     * account has no password, so trigger.next() in configureStep is not reached.
     */
    private PlatformServiceDeployContext buildDeployContext(PlatformServiceInstanceVO instance, VmInstanceInventory vm,
                                                            String managementIp, String mnUsername, String mnPassword) {
        PlatformServiceDeployContext context = new PlatformServiceDeployContext();
        context.setInstanceUuid(instance.getUuid());
        context.setInstanceName(instance.getName());
        context.setServiceType(instance.getServiceType());
        context.setManagementIp(managementIp);
        context.setVmInstanceUuid(vm.getUuid());
        context.setHostUuid(vm.getHostUuid());
        context.setManagementNodeAddress(buildManagementNodeApiAddress());
        context.setManagementNodeUuid(Platform.getManagementServerId());
        String managementNodeUsername = resolveManagementNodeUsername(mnUsername);
        context.setManagementNodeUsername(managementNodeUsername);
        context.setManagementNodePassword(resolveManagementNodePassword(managementNodeUsername));
        context.setBootstrapToken(newBootstrapToken(instance, vm));
        return context;
    }

    /**
     * Blank or null falls back to admin; any other value is trimmed, so " ops " becomes ops.
     */
    private String resolveManagementNodeUsername(String mnUsername) {
        return StringUtils.isBlank(mnUsername) ? "admin" : mnUsername.trim();
    }

    /**
     * Reads the stored password of the account with that name. It throws when no such account
     * exists or its password is blank.
     */
    private String resolveManagementNodePassword(String mnUsername) {
        String password = Q.New(AccountVO.class).select(AccountVO_.password)
                .eq(AccountVO_.name, mnUsername).findValue();
        if (StringUtils.isBlank(password)) {
            throw Platform.operr("management node account[%s] password is not found", mnUsername).toException();
        }
        return password;
    }

    private String buildManagementNodeApiAddress() {
        String host = normalizeManagementNodeAddress(Platform.getManagementServerVip());
        // A plain IPv6 host takes brackets in a URL, or its colons read as a port.
        if (host != null && host.contains(":") && !host.startsWith("[")) {
            host = String.format("[%s]", host);
        }
        return String.format("http://%s:%s/zstack", host, Platform.getManagementNodeServicePort());
    }

    // reduces an address to its host: drops the scheme, the path and a port; an address with more than one ':' is kept as IPv6
    private String normalizeManagementNodeAddress(String address) {
        // A blank or null address comes back unchanged.
        if (StringUtils.isBlank(address)) {
            return address;
        }
        String trimmed = address.trim();
        if (trimmed.contains("://")) {
            try {
                return new URL(trimmed).getHost();
            } catch (MalformedURLException e) {
                logger.warn(String.format("failed to parse management node address[%s], use it directly", address), e);
            }
        }
        int pathIndex = trimmed.indexOf('/');
        if (pathIndex > 0) {
            trimmed = trimmed.substring(0, pathIndex);
        }
        int portIndex = trimmed.indexOf(':');
        if (portIndex > 0 && trimmed.indexOf(':', portIndex + 1) < 0) {
            trimmed = trimmed.substring(0, portIndex);
        }
        return trimmed;
    }

    // token is "<instanceUuid>-<vmUuid>-<64 random hex chars>"
    private static String newBootstrapToken(PlatformServiceInstanceVO instance, VmInstanceInventory vm) {
        // Takes 32 bytes from the shared SecureRandom. '%02x' writes each byte as two lowercase
        // hex digits with a leading zero, so a byte of 0x0a adds 0a and the random part always has
        // 64 characters. Every deploy context built draws a new token.
        byte[] random = new byte[32];
        BOOTSTRAP_TOKEN_RANDOM.nextBytes(random);
        StringBuilder token = new StringBuilder(128);
        token.append(instance.getUuid()).append('-').append(vm.getUuid()).append('-');
        for (byte b : random) {
            token.append(String.format("%02x", b));
        }
        return token.toString();
    }

    /**
     * Null or empty versions are ignored, so a driver that reports nothing leaves the stored
     * version in place.
     */
    private void updateVersionIfPresent(PlatformServiceInstanceVO vo, String version) {
        if (StringUtils.isNotEmpty(version)) {
            vo.setVersion(version);
        }
    }

    /**
     * Best effort: any exception from the driver is logged with the instance and IP, and vo keeps
     * its previous version. The change is made only on vo; saving it is up to the caller.
     */
    private void refreshVersionIfAvailable(PlatformServiceDriver driver, PlatformServiceInstanceVO vo,
                                           String managementIp) {
        try {
            updateVersionIfPresent(vo, driver.getVersion(managementIp));
        } catch (Exception e) {
            logger.warn(String.format("failed to refresh platform service instance[uuid:%s] version from VM[%s]: %s",
                    vo.getUuid(), managementIp, e.getMessage()));
        }
    }

    /**
     * Returns the row only while it is Deploying. A removed row, or any other state, gives null
     * with a debug log. Each async step of a deployment calls this after waiting, so the work
     * stops once an undeploy or recovery has taken the instance.
     */
    private PlatformServiceInstanceVO getDeployingInstance(String instanceUuid) {
        PlatformServiceInstanceVO vo = dbf.findByUuid(instanceUuid,
                PlatformServiceInstanceVO.class);
        if (vo == null) {
            logger.debug(String.format("skip platform service deploy worker because instance[uuid:%s] has been removed",
                    instanceUuid));
            return null;
        }
        if (!Objects.equals(vo.getState(), PlatformServiceInstanceState.Deploying.toString())) {
            logger.debug(String.format("skip platform service deploy worker for instance[uuid:%s] in state[%s]",
                    vo.getUuid(), vo.getState()));
            return null;
        }
        return vo;
    }

    /**
     * The throwing form, for use inside the flows, where a null result would otherwise need its
     * own fail call. The exception carries the "no longer deploying" error.
     */
    private PlatformServiceInstanceVO getRequiredDeployingInstance(String instanceUuid) {
        PlatformServiceInstanceVO vo = getDeployingInstance(instanceUuid);
        if (vo == null) {
            throw Platform.operr("platform service instance[uuid:%s] is no longer deploying",
                    instanceUuid).toException();
        }
        return vo;
    }

    private void markDeployFailedAndCleanup(String instanceUuid, String stage, ErrorCode originalError,
                                            ReturnValueCompletion<PlatformServiceInstanceInventory> completion) {
        JoinPoint point = Factory.makeJP(ajc$tjp_11, this, this, new Object[]{instanceUuid, stage, originalError, completion});
        AsyncSafeAspect.aspectOf().ajc$around$org_fenlario_core_aspect_AsyncSafeAspect$1$290c01af(new PlatformServiceManager$AjcClosure23(new Object[]{this, instanceUuid, stage, originalError, completion, point}), point);
    }

    /**
     * If the instance has already left Deploying, another operation owns the row, so the original
     * error is passed on with no state change and no VM destroy. Otherwise the row becomes
     * DeployFailed at the given stage, or at Deploy when stage is null, and its recorded VM is
     * cleaned up. activeApiId stays set until the cleanup finishes, so cleanup progress is still
     * reported under the deploy api id.
     */
    static final void markDeployFailedAndCleanup_aroundBody22(PlatformServiceManager self, String instanceUuid,
                                                              String stage, ErrorCode originalError,
                                                              ReturnValueCompletion completion, JoinPoint point) {
        PlatformServiceInstanceVO current = self.getDeployingInstance(instanceUuid);
        if (current == null) {
            completion.fail(originalError);
            return;
        }
        self.markDeployFailed(current, stage == null ? "Deploy" : stage, originalError.getDetails());
        self.cleanupFailedDeploymentVm(instanceUuid, current.getVmInstanceUuid(), originalError, completion);
    }

    private void cleanupFailedDeploymentVm(String instanceUuid, String vmUuid, ErrorCode originalError,
                                           ReturnValueCompletion<PlatformServiceInstanceInventory> completion) {
        JoinPoint point = Factory.makeJP(ajc$tjp_12, this, this, new Object[]{instanceUuid, vmUuid, originalError, completion});
        AsyncSafeAspect.aspectOf().ajc$around$org_fenlario_core_aspect_AsyncSafeAspect$1$290c01af(new PlatformServiceManager$AjcClosure25(new Object[]{this, instanceUuid, vmUuid, originalError, completion, point}), point);
    }

    /**
     * Destroys the VM directly only when a uuid is given and its row exists; otherwise it records
     * an empty cleanup result at once. Either way the completion fails with the original
     * deployment error. The destroy outcome only changes what clearFailedDeploymentVm writes to
     * the row.
     */
    static final void cleanupFailedDeploymentVm_aroundBody24(PlatformServiceManager self, String instanceUuid,
                                                             String vmUuid, ErrorCode originalError,
                                                             ReturnValueCompletion completion, JoinPoint point) {
        if (vmUuid != null && Q.New(VmInstanceVO.class).eq(ResourceVO_.uuid, vmUuid).isExists()) {
            DestroyVmInstanceMsg dmsg = new DestroyVmInstanceMsg();
            dmsg.setVmInstanceUuid(vmUuid);
            dmsg.setDeletionPolicy(VmInstanceDeletionPolicyManager.VmInstanceDeletionPolicy.Direct);
            self.bus.makeTargetServiceIdByResourceUuid(dmsg, VmInstanceConstant.SERVICE_ID, vmUuid);
            self.bus.send(dmsg, new CloudBusCallBack(null) {
                @Override
                public void run(MessageReply reply) {
                    self.clearFailedDeploymentVm(instanceUuid, reply.isSuccess() ? null : reply.getError().getDetails());
                    completion.fail(originalError);
                }
            });
            return;
        }
        self.clearFailedDeploymentVm(instanceUuid, null);
        completion.fail(originalError);
    }

    /**
     * Acts only on a row that is still DeployFailed. A successful or unneeded cleanup drops the VM
     * uuid, so the instance stops blocking new deployments. A failed destroy keeps the uuid and
     * appends the cleanup error: lastError "ssh timeout" with cleanup error "vm busy" gives "ssh
     * timeout; cleanup error: vm busy". lastError is passed back in because reportInstanceProgress
     * overwrites it.
     */
    final void clearFailedDeploymentVm(String instanceUuid, String cleanupError) {
        PlatformServiceInstanceVO current = dbf.findByUuid(instanceUuid, PlatformServiceInstanceVO.class);
        if (current == null || !Objects.equals(current.getState(), PlatformServiceInstanceState.DeployFailed.toString())) {
            return;
        }
        if (cleanupError == null) {
            current.setVmInstanceUuid(null);
            reportInstanceProgress(current, PlatformServiceOperationState.Failed, "CleanupVm",
                    6, 6, 100, "deployment failed; service VM cleaned up", current.getLastError());
        } else {
            reportInstanceProgress(current, PlatformServiceOperationState.Failed, "CleanupVm",
                    6, 6, 100, "deployment failed; failed to clean up service VM",
                    String.format("%s; cleanup error: %s", current.getLastError(), cleanupError));
        }
        current.setActiveApiId(null);
        dbf.updateAndRefresh(current);
    }

    /**
     * Keeps activeApiId, so the cleanup can still report progress. markDeployFailedAndCleanup uses
     * this form.
     */
    private void markDeployFailed(PlatformServiceInstanceVO vo, String stage, String error) {
        markDeployFailed(vo, stage, error, false);
    }

    /**
     * Sets DeployFailed and Unhealthy, and reports a failed 100% progress at the stage's step out
     * of 6, with error as lastError. With clearActiveApiId true, the api id is cleared after the
     * progress report has used it and before the save.
     */
    final void markDeployFailed(PlatformServiceInstanceVO vo, String stage, String error, boolean clearActiveApiId) {
        vo.setState(PlatformServiceInstanceState.DeployFailed.toString());
        vo.setHealthStatus(PlatformServiceHealthStatus.Unhealthy.toString());
        reportInstanceProgress(vo, PlatformServiceOperationState.Failed, stage, deployStageIndex(stage),
                6, 100, "deployment failed", error);
        if (clearActiveApiId) {
            vo.setActiveApiId(null);
        }
        dbf.updateAndRefresh(vo);
    }

    /**
     * Maps a stage name to its step number out of 6 for progress. Names not listed give 1; for
     * example, ResolveManagementIp and the Deploy default from markDeployFailedAndCleanup both
     * report step 1.
     */
    private static int deployStageIndex(String stage) {
        if (Objects.equals(stage, "CreateVm")) {
            return 1;
        }
        if (Objects.equals(stage, "WaitSsh")) {
            return 2;
        }
        if (Objects.equals(stage, "Install")) {
            return 3;
        }
        if (Objects.equals(stage, "CheckHealth")) {
            return 4;
        }
        if (Objects.equals(stage, "Configure")) {
            return 5;
        }
        if (Objects.equals(stage, "CleanupVm") || Objects.equals(stage, "Deployed")) {
            return 6;
        }
        return 1;
    }

    private void handle(APIGetPlatformServiceInstancesMsg msg) {
        JoinPoint point = Factory.makeJP(ajc$tjp_13, this, this, msg);
        LogSafeAspect.aspectOf().ajc$around$org_fenlario_core_aspect_LogSafeAspect$1$bd747a33(this, new PlatformServiceManager$AjcClosure27(new Object[]{this, msg, point}));
    }

    /**
     * Lists all instances, or only those of the given service type, refreshes their versions from
     * the VMs, and replies. The refreshed versions are set only on these loaded rows, so the reply
     * shows them but this path does not save them.
     */
    static final void handle_aroundBody26(PlatformServiceManager self, APIGetPlatformServiceInstancesMsg msg, JoinPoint point) {
        APIGetPlatformServiceInstancesReply reply = new APIGetPlatformServiceInstancesReply();
        List<PlatformServiceInstanceVO> vos;
        if (msg.getServiceType() == null) {
            vos = Q.New(PlatformServiceInstanceVO.class).list();
        } else {
            vos = Q.New(PlatformServiceInstanceVO.class).eq(PlatformServiceInstanceVO_.serviceType, msg.getServiceType()).list();
        }
        self.refreshServiceVersions(vos);
        reply.setInventories(PlatformServiceInstanceInventory.valueOf(vos));
        self.bus.reply(msg, reply);
    }

    /**
     * Only Deployed ZLR and ZCenter instances with a VM uuid are queried, each costing one driver
     * getVersion call before the reply. A failure for one instance, including a missing IP or
     * driver, is logged and the loop continues, so one unreachable VM does not fail the listing.
     */
    private void refreshServiceVersions(List<PlatformServiceInstanceVO> vos) {
        for (PlatformServiceInstanceVO vo : vos) {
            if ((!Objects.equals(vo.getServiceType(), "ZLR")
                    && !Objects.equals(vo.getServiceType(), "ZCenter"))
                    || !Objects.equals(vo.getState(), PlatformServiceInstanceState.Deployed.toString())
                    || StringUtils.isEmpty(vo.getVmInstanceUuid())) {
                continue;
            }
            try {
                String managementIp = PlatformServiceUtils.getManagementIp(vo.getVmInstanceUuid());
                if (managementIp == null) {
                    logger.warn(String.format(
                            "failed to refresh platform service instance[uuid:%s, type:%s] version: service VM[%s] has no management IP",
                            vo.getUuid(), vo.getServiceType(), vo.getVmInstanceUuid()));
                    continue;
                }
                refreshVersionIfAvailable(getDriver(vo.getServiceType()), vo, managementIp);
            } catch (Exception e) {
                logger.warn(String.format("failed to refresh platform service instance[uuid:%s, type:%s] version: %s",
                        vo.getUuid(), vo.getServiceType(), e.getMessage()));
            }
        }
    }

    private void handle(APICheckPlatformServiceHealthMsg msg) {
        JoinPoint point = Factory.makeJP(ajc$tjp_14, this, this, msg);
        LogSafeAspect.aspectOf().ajc$around$org_fenlario_core_aspect_LogSafeAspect$1$bd747a33(this, new PlatformServiceManager$AjcClosure29(new Object[]{this, msg, point}));
    }

    /**
     * Queues per instance uuid under its own prefix, with the same one-shot flag as the deploy
     * handler, so the queue advances once. Undeploy uses the bare instance uuid as its signature,
     * which is a different queue, so an undeploy can run during a health check. That is why the
     * completion steps read the state again.
     */
    static final void handle_aroundBody28(PlatformServiceManager self, APICheckPlatformServiceHealthMsg msg, JoinPoint point) {
        self.thdf.chainSubmit(new ChainTask(msg) {
            @Override
            public String getSyncSignature() {
                return String.format("check-platform-service-health-%s", msg.getUuid());
            }

            @Override
            public void run(SyncTaskChain chain) {
                final boolean[] completed = new boolean[1];
                self.checkHealth(msg, new ReturnValueCompletion<PlatformServiceInstanceInventory>(msg) {
                    @Override
                    public void success(PlatformServiceInstanceInventory returnValue) {
                        APICheckPlatformServiceHealthEvent evt = new APICheckPlatformServiceHealthEvent(msg.getId());
                        evt.setInventory(returnValue);
                        self.bus.publish(evt);
                        checkCompleted();
                    }

                    @Override
                    public void fail(ErrorCode errorCode) {
                        APICheckPlatformServiceHealthEvent evt = new APICheckPlatformServiceHealthEvent(msg.getId());
                        evt.setError(errorCode);
                        self.bus.publish(evt);
                        checkCompleted();
                    }

                    private void checkCompleted() {
                        if (!completed[0]) {
                            completed[0] = true;
                            chain.next();
                        }
                    }
                });
            }

            @Override
            public String getName() {
                return getSyncSignature();
            }
        });
    }

    private void checkHealth(APICheckPlatformServiceHealthMsg msg,
            ReturnValueCompletion<PlatformServiceInstanceInventory> completion) {
        JoinPoint point = Factory.makeJP(ajc$tjp_15, this, this, msg, completion);
        AsyncSafeAspect.aspectOf().ajc$around$org_fenlario_core_aspect_AsyncSafeAspect$1$290c01af(new PlatformServiceManager$AjcClosure31(new Object[]{this, msg, completion, point}), point);
    }

    /**
     * Fails early, in this order: the instance or its VM uuid is missing, the instance is not
     * Deployed, or the VM has no management IP. Otherwise it marks health Checking with this api
     * id, reports step 1 of 1 at 50%, saves, and passes the IP to the driver's checkHealth.
     */
    static final void checkHealth_aroundBody30(PlatformServiceManager self, APICheckPlatformServiceHealthMsg msg,
                                               ReturnValueCompletion completion, JoinPoint point) {
        final String instanceUuid = msg.getUuid();
        final PlatformServiceInstanceVO vo = self.dbf.findByUuid(instanceUuid, PlatformServiceInstanceVO.class);
        if (vo == null || vo.getVmInstanceUuid() == null) {
            completion.fail(Platform.operr("platform service instance[uuid:%s] has no service VM", instanceUuid));
            return;
        }
        if (!Objects.equals(vo.getState(), PlatformServiceInstanceState.Deployed.toString())) {
            completion.fail(Platform.operr("platform service instance[uuid:%s] is in state[%s], only [%s] can be checked",
                    vo.getUuid(), vo.getState(), PlatformServiceInstanceState.Deployed));
            return;
        }

        String ip = PlatformServiceUtils.getManagementIp(vo.getVmInstanceUuid());
        if (ip == null) {
            completion.fail(Platform.operr("platform service VM[uuid:%s] has no management IP", vo.getVmInstanceUuid()));
            return;
        }

        vo.setHealthStatus(PlatformServiceHealthStatus.Checking.toString());
        vo.setActiveApiId(msg.getId());
        self.reportInstanceProgress(vo, PlatformServiceOperationState.Running, "CheckHealth", 1, 1, 50, "check service health", null);
        self.dbf.updateAndRefresh(vo);

        try {
            PlatformServiceDriver driver = self.getDriver(vo.getServiceType());
            driver.checkHealth(ip, new PlatformServiceManager$16(self, completion, new AsyncBackup[0], instanceUuid, driver, ip, completion));
        } catch (OperationFailureException e) {
            self.completeHealthCheckFailure(instanceUuid, e.getErrorCode(), completion);
        } catch (Exception e) {
            self.completeHealthCheckFailure(instanceUuid, Platform.operr("platform service instance[uuid:%s] health check failed: %s",
                    instanceUuid, e.getMessage()), completion);
        }
    }

    private void completeHealthCheckSuccess(String instanceUuid, PlatformServiceDriver driver, String ip, ReturnValueCompletion<PlatformServiceInstanceInventory> completion) {
        JoinPoint point = Factory.makeJP(ajc$tjp_16, this, this, new Object[]{instanceUuid, driver, ip, completion});
        AsyncSafeAspect.aspectOf().ajc$around$org_fenlario_core_aspect_AsyncSafeAspect$1$290c01af(new PlatformServiceManager$AjcClosure33(new Object[]{this, instanceUuid, driver, ip, completion, point}), point);
    }

    /**
     * Reads the row again after the driver's check. If the row is gone, the completion fails. If
     * it is no longer Deployed, only activeApiId is cleared, so health stays as the other
     * operation left it. Otherwise it records Healthy, a refreshed version and the check time,
     * reports 100%, clears the api id after the report and returns the saved row.
     */
    static final void completeHealthCheckSuccess_aroundBody32(PlatformServiceManager self, String instanceUuid, PlatformServiceDriver driver, String ip, ReturnValueCompletion completion, JoinPoint point) {
        PlatformServiceInstanceVO vo = self.dbf.findByUuid(instanceUuid, PlatformServiceInstanceVO.class);
        if (vo == null) {
            completion.fail(Platform.operr("platform service instance[uuid:%s] not found", instanceUuid));
            return;
        }
        if (!Objects.equals(vo.getState(), PlatformServiceInstanceState.Deployed.toString())) {
            vo.setActiveApiId(null);
            self.dbf.updateAndRefresh(vo);
            completion.fail(Platform.operr("platform service instance[uuid:%s] state changed to [%s], skip health result update",
                    vo.getUuid(), vo.getState()));
            return;
        }
        vo.setHealthStatus(PlatformServiceHealthStatus.Healthy.toString());
        self.refreshVersionIfAvailable(driver, vo, ip);
        vo.setLastHealthCheckTime(self.currentTimestamp());
        self.reportInstanceProgress(vo, PlatformServiceOperationState.Succeeded, "CheckHealth", 1, 1, 100, "service is healthy", null);
        vo.setActiveApiId(null);
        completion.success(PlatformServiceInstanceInventory.valueOf(self.dbf.updateAndRefresh(vo)));
    }

    private void completeHealthCheckFailure(String instanceUuid, ErrorCode errorCode, ReturnValueCompletion<PlatformServiceInstanceInventory> completion) {
        JoinPoint point = Factory.makeJP(ajc$tjp_17, this, this, new Object[]{instanceUuid, errorCode, completion});
        AsyncSafeAspect.aspectOf().ajc$around$org_fenlario_core_aspect_AsyncSafeAspect$1$290c01af(new PlatformServiceManager$AjcClosure35(new Object[]{this, instanceUuid, errorCode, completion, point}), point);
    }

    /**
     * Only a Deployed row gets health Unhealthy and a new check time; a row in any other state
     * keeps its health. Any existing row has its activeApiId cleared, and the completion fails
     * with the given error in every case.
     */
    static final void completeHealthCheckFailure_aroundBody34(PlatformServiceManager self, String instanceUuid, ErrorCode errorCode, ReturnValueCompletion completion, JoinPoint point) {
        PlatformServiceInstanceVO vo = self.dbf.findByUuid(instanceUuid, PlatformServiceInstanceVO.class);
        if (vo != null) {
            if (Objects.equals(vo.getState(), PlatformServiceInstanceState.Deployed.toString())) {
                vo.setHealthStatus(PlatformServiceHealthStatus.Unhealthy.toString());
                vo.setLastHealthCheckTime(self.currentTimestamp());
                self.reportInstanceProgress(vo, PlatformServiceOperationState.Failed, "CheckHealth", 1, 1, 100, "service is unhealthy", errorCode.getDetails());
            }
            vo.setActiveApiId(null);
            self.dbf.updateAndRefresh(vo);
        }
        completion.fail(errorCode);
    }

    /**
     * Takes the time from TimeHelper, so the health check and deploy timestamps written here all
     * use one source.
     */
    private Timestamp currentTimestamp() {
        return new Timestamp(timeHelper.getCurrentTimeMillis());
    }

    private void handle(APIUndeployPlatformServiceMsg msg) {
        JoinPoint point = Factory.makeJP(ajc$tjp_18, this, this, msg);
        LogSafeAspect.aspectOf().ajc$around$org_fenlario_core_aspect_LogSafeAspect$1$bd747a33(this, new PlatformServiceManager$AjcClosure37(new Object[]{this, msg, point}));
    }

    /**
     * Queues on the instance uuid alone, publishes the API event from the completion, then
     * advances the queue. The task name is fixed rather than the signature.
     */
    static final void handle_aroundBody36(PlatformServiceManager self, APIUndeployPlatformServiceMsg msg, JoinPoint point) {
        self.thdf.chainSubmit(new ChainTask(msg) {
            @Override
            public String getSyncSignature() {
                return msg.getUuid();
            }

            @Override
            public void run(SyncTaskChain chain) {
                APIUndeployPlatformServiceEvent evt = new APIUndeployPlatformServiceEvent(msg.getId());
                self.undeploy(msg, new ReturnValueCompletion<PlatformServiceInstanceInventory>(msg) {
                    @Override
                    public void success(PlatformServiceInstanceInventory returnValue) {
                        evt.setInventory(returnValue);
                        self.bus.publish(evt);
                        chain.next();
                    }

                    @Override
                    public void fail(ErrorCode errorCode) {
                        evt.setError(errorCode);
                        self.bus.publish(evt);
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
        JoinPoint point = Factory.makeJP(ajc$tjp_19, this, this, msg, completion);
        AsyncSafeAspect.aspectOf().ajc$around$org_fenlario_core_aspect_AsyncSafeAspect$1$290c01af(new PlatformServiceManager$AjcClosure39(new Object[]{this, msg, completion, point}), point);
    }

    /**
     * Accepts the instance in any state, including Deploying; setting Undeploying makes a running
     * deployment's next getDeployingInstance return null, so that deployment stops. With no VM
     * uuid or no VM row, the instance goes straight to removeUndeployed. Otherwise its VM is
     * destroyed directly, and PlatformServiceManager$19 receives the row and the completion.
     */
    static final void undeploy_aroundBody38(PlatformServiceManager self, APIUndeployPlatformServiceMsg msg, ReturnValueCompletion completion, JoinPoint point) {
        String instanceUuid = msg.getUuid();
        PlatformServiceInstanceVO vo = self.dbf.findByUuid(instanceUuid, PlatformServiceInstanceVO.class);
        if (vo == null) {
            completion.fail(Platform.operr("platform service instance[uuid:%s] not found", instanceUuid));
            return;
        }
        vo.setState(PlatformServiceInstanceState.Undeploying.toString());
        vo.setActiveApiId(msg.getId());
        // Progress step 1 of 1 at 30% is reported under the undeploy api id that was set just
        // before.
        self.reportInstanceProgress(vo, PlatformServiceOperationState.Running, "DestroyVm", 1, 1, 30, "destroy service VM", null);
        vo = self.dbf.updateAndRefresh(vo);
        if (vo.getVmInstanceUuid() == null || !Q.New(VmInstanceVO.class).eq(ResourceVO_.uuid, vo.getVmInstanceUuid()).isExists()) {
            self.removeUndeployed(vo, new ReturnValueCompletion<PlatformServiceInstanceInventory>(completion) {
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
        self.bus.makeTargetServiceIdByResourceUuid(dmsg, VmInstanceConstant.SERVICE_ID, vo.getVmInstanceUuid());
        PlatformServiceInstanceVO finalVo = vo;
        self.bus.send(dmsg, new PlatformServiceManager$19(self, completion, new AsyncBackup[0], finalVo, completion));
    }

    private void removeUndeployed(PlatformServiceInstanceVO vo, ReturnValueCompletion<PlatformServiceInstanceInventory> completion) {
        JoinPoint point = Factory.makeJP(ajc$tjp_20, this, this, vo, completion);
        AsyncSafeAspect.aspectOf().ajc$around$org_fenlario_core_aspect_AsyncSafeAspect$1$290c01af(new PlatformServiceManager$AjcClosure41(new Object[]{this, vo, completion, point}), point);
    }

    static final void removeUndeployed_aroundBody40(PlatformServiceManager self, PlatformServiceInstanceVO vo, ReturnValueCompletion completion, JoinPoint point) {
        // Backup schedule cleanup runs before the row is removed. A cleanup failure is only logged,
        // so the instance is removed either way.
        self.cleanupZCenterBackupSchedule(vo, new PlatformServiceManager$20(self, completion, new AsyncBackup[0], completion, vo));
    }

    /**
     * Package access. Reloads first and returns null when the row is already gone. It marks the
     * row Undeployed with health Unknown and no VM, and reports success before clearing
     * activeApiId. It then saves, builds the inventory from the saved row, and only then removes
     * the row, so the returned inventory describes a row that no longer exists.
     */
    final PlatformServiceInstanceInventory doRemoveUndeployed(PlatformServiceInstanceVO vo) {
        PlatformServiceInstanceVO current = dbf.reload(vo);
        if (current == null) {
            return null;
        }
        current.setState(PlatformServiceInstanceState.Undeployed.toString());
        current.setHealthStatus(PlatformServiceHealthStatus.Unknown.toString());
        current.setVmInstanceUuid(null);
        reportInstanceProgress(current, PlatformServiceOperationState.Succeeded, "Undeployed",
                1, 1, 100, "service VM destroyed", null);
        current.setActiveApiId(null);
        current = dbf.updateAndRefresh(current);
        PlatformServiceInstanceInventory inventory = PlatformServiceInstanceInventory.valueOf(current);
        dbf.remove(current);
        return inventory;
    }

    /**
     * Called after a deployment. With scheduling disabled it removes any schedule the instance
     * has; otherwise it creates or updates one.
     */
    private void reconcileZCenterBackupSchedule(PlatformServiceInstanceVO instance) {
        if (!isZCenterBackupSchedulerEnabled()) {
            cleanupZCenterBackupSchedule(instance, new NopeCompletion());
            return;
        }
        ensureZCenterBackupSchedule(instance);
    }

    /**
     * Only Deployed ZCenter instances get a schedule. The job and trigger uuids are derived from
     * the instance uuid, so the same instance always maps to the same pair and the cleanup code
     * can recompute them without storing them.
     */
    private void ensureZCenterBackupSchedule(PlatformServiceInstanceVO instance) {
        if (instance == null || !"ZCenter".equals(instance.getServiceType())) {
            return;
        }
        if (!Objects.equals(instance.getState(), PlatformServiceInstanceState.Deployed.toString())) {
            return;
        }

        String jobUuid = deterministicUuid("zcenter-backup-job-" + instance.getUuid());
        String triggerUuid = deterministicUuid("zcenter-backup-trigger-" + instance.getUuid());
        // The trigger's completion goes on to create the job and then binds the two.
        ensureZCenterBackupTrigger(instance, triggerUuid, new PlatformServiceManager$21(this, null, new AsyncBackup[0], instance, jobUuid, triggerUuid));
    }

    private void ensureZCenterBackupTrigger(PlatformServiceInstanceVO instance, String triggerUuid, Completion completion) {
        JoinPoint point = Factory.makeJP(ajc$tjp_21, this, this, new Object[]{instance, triggerUuid, completion});
        AsyncSafeAspect.aspectOf().ajc$around$org_fenlario_core_aspect_AsyncSafeAspect$1$290c01af(new PlatformServiceManager$AjcClosure43(new Object[]{this, instance, triggerUuid, completion, point}), point);
    }

    /**
     * An existing trigger is updated in place, and the completion succeeds at once. Otherwise a
     * cron trigger is created with the derived uuid, repeat count 0, the configured cron and the
     * scheduler timeout, and routed by trigger uuid to the scheduler service. The reply decides
     * success or failure.
     */
    static final void ensureZCenterBackupTrigger_aroundBody42(PlatformServiceManager self, PlatformServiceInstanceVO instance, String triggerUuid, Completion completion, JoinPoint point) {
        if (Q.New(SchedulerTriggerVO.class).eq(ResourceVO_.uuid, triggerUuid).isExists()) {
            self.updateZCenterBackupTrigger(instance, triggerUuid);
            completion.success();
            return;
        }

        CreateSchedulerTriggerMsg msg = new CreateSchedulerTriggerMsg();
        msg.setUuid(triggerUuid);
        msg.setName(ZCENTER_BACKUP_TRIGGER_NAME_PREFIX + instance.getName() + ZCENTER_BACKUP_TRIGGER_NAME_SUFFIX);
        msg.setDescription(String.format("daily ZCenter backup trigger for platform service instance[uuid:%s]",
                instance.getUuid()));
        msg.setSchedulerType("cron");
        msg.setCron(self.zcenterBackupSchedulerCron());
        msg.setRepeatCount(0);
        // Every backup trigger and job is owned by this same fixed account uuid, whichever account
        // deployed the instance.
        msg.setAccountUuid("36c27e8ff05c4780bf6d2fa65700f22e");
        msg.setTimeout(ZCENTER_BACKUP_SCHEDULER_OPERATION_TIMEOUT);
        self.bus.makeTargetServiceIdByResourceUuid(msg, "scheduler", triggerUuid);
        self.bus.send(msg, new CloudBusCallBack(completion) {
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

    /**
     * Rewrites name, description, type, cron and repeat count on every call, so a renamed instance
     * or a changed cron is taken up. Only a cron change is passed to
     * schedulerFacade.handleJobUpdated, with the uuids of the jobs bound to this trigger; a rename
     * alone is not. A missing trigger is left alone.
     */
    private void updateZCenterBackupTrigger(PlatformServiceInstanceVO vo, String triggerUuid) {
        SchedulerTriggerVO trigger = dbf.findByUuid(triggerUuid, SchedulerTriggerVO.class);
        if (trigger == null) {
            return;
        }
        String cron = zcenterBackupSchedulerCron();
        boolean changed = !Objects.equals(trigger.getCron(), cron);
        trigger.setName(ZCENTER_BACKUP_TRIGGER_NAME_PREFIX + vo.getName() + ZCENTER_BACKUP_TRIGGER_NAME_SUFFIX);
        trigger.setDescription(String.format("daily ZCenter backup trigger for platform service instance[uuid:%s]", vo.getUuid()));
        trigger.setSchedulerType("cron");
        trigger.setCron(cron);
        trigger.setRepeatCount(0);
        dbf.update(trigger);
        if (changed) {
            List<String> jobUuids = Q.New(SchedulerJobSchedulerTriggerRefVO.class)
                    .select(SchedulerJobSchedulerTriggerRefVO_.schedulerJobUuid)
                    .eq(SchedulerJobSchedulerTriggerRefVO_.schedulerTriggerUuid, triggerUuid)
                    .listValues();
            schedulerFacade.handleJobUpdated(jobUuids, Collections.emptyList(), false);
        }
    }

    private void ensureZCenterBackupJob(PlatformServiceInstanceVO instance, String jobUuid, Completion completion) {
        JoinPoint point = Factory.makeJP(ajc$tjp_22, this, this, new Object[]{instance, jobUuid, completion});
        AsyncSafeAspect.aspectOf().ajc$around$org_fenlario_core_aspect_AsyncSafeAspect$1$290c01af(new PlatformServiceManager$AjcClosure45(new Object[]{this, instance, jobUuid, completion, point}), point);
    }

    /**
     * Mirrors the trigger. An existing job is updated, and the completion succeeds at once.
     * Otherwise a job of type zcenterBackup is created, targeting the instance, with the local
     * backup dir as its only parameter, the same account uuid and timeout, and routed by job uuid.
     */
    static final void ensureZCenterBackupJob_aroundBody44(PlatformServiceManager self, PlatformServiceInstanceVO instance, String jobUuid, Completion completion, JoinPoint point) {
        if (Q.New(SchedulerJobVO.class).eq(ResourceVO_.uuid, jobUuid).isExists()) {
            self.updateZCenterBackupJob(instance, jobUuid);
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
        msg.setParameters(self.zcenterBackupJobParameters());
        msg.setAccountUuid("36c27e8ff05c4780bf6d2fa65700f22e");
        msg.setTimeout(ZCENTER_BACKUP_SCHEDULER_OPERATION_TIMEOUT);
        self.bus.makeTargetServiceIdByResourceUuid(msg, "scheduler", jobUuid);
        self.bus.send(msg, new CloudBusCallBack(completion) {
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

    /**
     * Reads the stored job data as a ZCenterBackupSchedulerJob, applies the current parameters and
     * writes it back with a fresh name, description and target. Unlike the trigger update,
     * handleJobUpdated is called here every time, even when nothing changed.
     */
    private void updateZCenterBackupJob(PlatformServiceInstanceVO vo, String jobUuid) {
        SchedulerJobVO jobVO = dbf.findByUuid(jobUuid, SchedulerJobVO.class);
        if (jobVO == null) {
            return;
        }
        ZCenterBackupSchedulerJob job = JSONObjectUtil.toObject(jobVO.getJobData(), ZCenterBackupSchedulerJob.class);
        job.updateSchedulerJob(zcenterBackupJobParameters());
        jobVO.setName(String.format("zcenter-backup-%s", vo.getName()));
        jobVO.setDescription(String.format("daily ZCenter backup job for platform service instance[uuid:%s]", vo.getUuid()));
        jobVO.setTargetResourceUuid(vo.getUuid());
        jobVO.setJobData(JSONObjectUtil.toJsonString(job));
        dbf.update(jobVO);
        schedulerFacade.handleJobUpdated(new ArrayList<>(Collections.singletonList(jobUuid)), Collections.emptyList(), false);
    }

    /**
     * A single entry, localBackupDir, taken from the config or its default. A new map is built on
     * each call.
     */
    private Map<String, String> zcenterBackupJobParameters() {
        Map<String, String> params = new HashMap<>();
        params.put("localBackupDir", zcenterBackupLocalDir());
        return params;
    }

    /**
     * Package access. Nothing is sent when the job is already bound to the trigger. After a failed
     * bind, the binding is checked again, because another pass may have made it in the meantime.
     * Only if it is still missing are the job and trigger removed.
     */
    final void attachZCenterBackupSchedule(PlatformServiceInstanceVO vo, String jobUuid, String triggerUuid) {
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
                if (reply.isSuccess() || zcenterBackupScheduleAttached(jobUuid, triggerUuid)) {
                    return;
                }
                // drop the half-built schedule so a later pass can rebuild it
                cleanupZCenterBackupSchedule(vo.getUuid(), jobUuid, triggerUuid, new NopeCompletion());
            }
        });
    }

    /**
     * True when a reference row binds exactly this job to this trigger.
     */
    private boolean zcenterBackupScheduleAttached(String jobUuid, String triggerUuid) {
        return Q.New(SchedulerJobSchedulerTriggerRefVO.class)
                .eq(SchedulerJobSchedulerTriggerRefVO_.schedulerJobUuid, jobUuid)
                .eq(SchedulerJobSchedulerTriggerRefVO_.schedulerTriggerUuid, triggerUuid)
                .isExists();
    }

    private void cleanupZCenterBackupSchedule(PlatformServiceInstanceVO instance, Completion completion) {
        JoinPoint point = Factory.makeJP(ajc$tjp_23, this, this, instance, completion);
        AsyncSafeAspect.aspectOf().ajc$around$org_fenlario_core_aspect_AsyncSafeAspect$1$290c01af(new PlatformServiceManager$AjcClosure47(new Object[]{this, instance, completion, point}), point);
    }

    /**
     * A null instance, or one of another service type, has no schedule, so the completion succeeds
     * at once.
     */
    static final void cleanupZCenterBackupSchedule_aroundBody46(PlatformServiceManager self, PlatformServiceInstanceVO instance, Completion completion, JoinPoint point) {
        if (instance == null || !"ZCenter".equals(instance.getServiceType())) {
            completion.success();
            return;
        }

        self.cleanupZCenterBackupSchedule(instance.getUuid(), completion);
    }

    private void cleanupZCenterBackupSchedule(String instanceUuid, Completion completion) {
        JoinPoint point = Factory.makeJP(ajc$tjp_24, this, this, instanceUuid, completion);
        AsyncSafeAspect.aspectOf().ajc$around$org_fenlario_core_aspect_AsyncSafeAspect$1$290c01af(new PlatformServiceManager$AjcClosure49(new Object[]{this, instanceUuid, completion, point}), point);
    }

    /**
     * Recomputes the same uuids that ensureZCenterBackupSchedule derived, so nothing about the
     * schedule needs to be stored on the instance.
     */
    static final void cleanupZCenterBackupSchedule_aroundBody48(PlatformServiceManager self, String instanceUuid, Completion completion, JoinPoint point) {
        String jobUuid = self.deterministicUuid("zcenter-backup-job-" + instanceUuid);
        String triggerUuid = self.deterministicUuid("zcenter-backup-trigger-" + instanceUuid);
        self.cleanupZCenterBackupSchedule(instanceUuid, jobUuid, triggerUuid, completion);
    }

    private void cleanupZCenterBackupSchedule(String instanceUuid, String jobUuid, String triggerUuid, Completion completion) {
        JoinPoint point = Factory.makeJP(ajc$tjp_25, this, this, new Object[]{instanceUuid, jobUuid, triggerUuid, completion});
        AsyncSafeAspect.aspectOf().ajc$around$org_fenlario_core_aspect_AsyncSafeAspect$1$290c01af(new PlatformServiceManager$AjcClosure51(new Object[]{this, instanceUuid, jobUuid, triggerUuid, completion, point}), point);
    }

    /**
     * Deletes the job first and then the trigger. The trigger is kept while any job is still bound
     * to it, so deleting the job first lets the trigger go in the same pass. If the job delete
     * fails, the chain stops there and passes the error on.
     */
    static final void cleanupZCenterBackupSchedule_aroundBody50(PlatformServiceManager self, String instanceUuid, String jobUuid, String triggerUuid, Completion completion, JoinPoint point) {
        self.cleanupZCenterBackupJob(instanceUuid, jobUuid, new Completion(null) {
            @Override
            public void success() {
                self.cleanupZCenterBackupTrigger(instanceUuid, triggerUuid, completion);
            }

            @Override
            public void fail(ErrorCode errorCode) {
                completion.fail(errorCode);
            }
        });
    }

    private void cleanupZCenterBackupJob(String instanceUuid, String jobUuid, Completion completion) {
        JoinPoint point = Factory.makeJP(ajc$tjp_26, this, this, new Object[]{instanceUuid, jobUuid, completion});
        AsyncSafeAspect.aspectOf().ajc$around$org_fenlario_core_aspect_AsyncSafeAspect$1$290c01af(new PlatformServiceManager$AjcClosure53(new Object[]{this, instanceUuid, jobUuid, completion, point}), point);
    }

    /**
     * A job that no longer exists counts as removed, so cleanup can run more than once. Otherwise
     * the scheduler service is asked to delete the job, and its reply decides the result.
     */
    static final void cleanupZCenterBackupJob_aroundBody52(PlatformServiceManager self, String instanceUuid, String jobUuid, Completion completion, JoinPoint point) {
        if (!Q.New(SchedulerJobVO.class).eq(ResourceVO_.uuid, jobUuid).isExists()) {
            completion.success();
            return;
        }

        DeleteSchedulerJobMsg msg = new DeleteSchedulerJobMsg();
        msg.setUuid(jobUuid);
        msg.setTimeout(ZCENTER_BACKUP_SCHEDULER_OPERATION_TIMEOUT);
        self.bus.makeTargetServiceIdByResourceUuid(msg, "scheduler", jobUuid);
        self.bus.send(msg, new CloudBusCallBack(null) {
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
        JoinPoint point = Factory.makeJP(ajc$tjp_27, this, this, new Object[]{instanceUuid, triggerUuid, completion});
        AsyncSafeAspect.aspectOf().ajc$around$org_fenlario_core_aspect_AsyncSafeAspect$1$290c01af(new PlatformServiceManager$AjcClosure55(new Object[]{this, instanceUuid, triggerUuid, completion, point}), point);
    }

    /**
     * A trigger that no longer exists counts as removed, for the same reason as the job.
     */
    static final void cleanupZCenterBackupTrigger_aroundBody54(PlatformServiceManager self, String instanceUuid, String triggerUuid, Completion completion, JoinPoint point) {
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
        self.bus.makeTargetServiceIdByResourceUuid(msg, "scheduler", triggerUuid);
        self.bus.send(msg, new CloudBusCallBack(null) {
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

    /**
     * Reconciles all ZCenter backup schedules with the desired state: jobs whose target is no
     * longer a Deployed ZCenter instance are removed, then triggers bound to any ZCenter backup job
     * that are not desired are removed, unless a job is still bound to them.
     */
    private void cleanupUndesiredZCenterBackupSchedules() {
        // Both sets are computed before any cleanup is sent. The desired triggers come from the
        // Deployed ZCenter instances; the managed triggers come from the references of every job
        // of the backup job class.
        Set<String> desiredTriggerUuids = desiredZCenterBackupTriggerUuids();
        List<SchedulerJobVO> jobs = Q.New(SchedulerJobVO.class)
                .eq(SchedulerJobVO_.jobClassName, ZCENTER_BACKUP_JOB_CLASS_NAME)
                .list();
        Set<String> jobUuids = jobs.stream().map(SchedulerJobVO::getUuid).collect(Collectors.toSet());
        // With no backup jobs there are no references to look up, so the query is skipped and the
        // set is empty.
        Set<String> managedTriggerUuids = jobUuids.isEmpty()
                ? Collections.emptySet()
                : new HashSet<>(Q.New(SchedulerJobSchedulerTriggerRefVO.class)
                .select(SchedulerJobSchedulerTriggerRefVO_.schedulerTriggerUuid)
                .in(SchedulerJobSchedulerTriggerRefVO_.schedulerJobUuid, jobUuids)
                .listValues());

        // A job whose target is not a Deployed ZCenter instance, or any job while scheduling is
        // disabled, is removed together with the trigger derived from that target.
        for (SchedulerJobVO job : jobs) {
            String instanceUuid = job.getTargetResourceUuid();
            if (shouldHaveZCenterBackupSchedule(instanceUuid)) {
                continue;
            }
            cleanupZCenterBackupSchedule(instanceUuid, job.getUuid(), deterministicUuid("zcenter-backup-trigger-" + instanceUuid),
                    new NopeCompletion());
        }

        // Then each managed trigger that is not desired is removed, unless a job is still bound to
        // it. The job deletes above are sent as messages, so a trigger whose job delete has not
        // finished yet can still be kept by that check.
        for (String triggerUuid : managedTriggerUuids) {
            if (desiredTriggerUuids.contains(triggerUuid)) {
                continue;
            }
            cleanupZCenterBackupTrigger("unknown", triggerUuid, new NopeCompletion());
        }
    }

    /**
     * Empty when scheduling is disabled; otherwise the derived trigger uuid of each Deployed
     * ZCenter instance.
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

    /**
     * False when scheduling is disabled or the job has no target. Otherwise true only when an
     * instance with that uuid exists and is both ZCenter and Deployed.
     */
    private boolean shouldHaveZCenterBackupSchedule(String instanceUuid) {
        if (!isZCenterBackupSchedulerEnabled() || instanceUuid == null) {
            return false;
        }
        return Q.New(PlatformServiceInstanceVO.class)
                .eq(PlatformServiceInstanceVO_.uuid, instanceUuid)
                .eq(PlatformServiceInstanceVO_.serviceType, "ZCenter")
                .eq(PlatformServiceInstanceVO_.state, PlatformServiceInstanceState.Deployed.toString())
                .isExists();
    }

    /**
     * The config is read on every call, so a changed value applies on the next pass.
     */
    private boolean isZCenterBackupSchedulerEnabled() {
        return PlatformServiceGlobalConfig.ZCENTER_BACKUP_SCHEDULER_ENABLED.value(Boolean.class);
    }

    /**
     * A blank value falls back to 0 0 0 * * ?, which is midnight every day in Quartz's
     * seconds-first format. Any other value is returned trimmed.
     */
    private String zcenterBackupSchedulerCron() {
        String cron = PlatformServiceGlobalConfig.ZCENTER_BACKUP_SCHEDULER_CRON.value();
        return StringUtils.isBlank(cron) ? "0 0 0 * * ?" : cron.trim();
    }

    /**
     * A blank value falls back to DEFAULT_ZCENTER_BACKUP_LOCAL_DIR; any other value is returned
     * trimmed.
     */
    private String zcenterBackupLocalDir() {
        String localDir = PlatformServiceGlobalConfig.ZCENTER_BACKUP_LOCAL_DIR.value();
        return StringUtils.isBlank(localDir) ? PlatformServiceConstant.DEFAULT_ZCENTER_BACKUP_LOCAL_DIR : localDir.trim();
    }

    // stable dash-less UUID derived from the given value
    private String deterministicUuid(String value) {
        // nameUUIDFromBytes builds a name-based type 3 UUID from the UTF-8 bytes, so the same
        // input always gives the same 32 hex characters once the dashes are removed.
        return UUID.nameUUIDFromBytes(value.getBytes(StandardCharsets.UTF_8)).toString().replace("-", "");
    }

    private void handle(APIDeletePlatformServicePackageMsg msg) {
        JoinPoint point = Factory.makeJP(ajc$tjp_28, this, this, msg);
        LogSafeAspect.aspectOf().ajc$around$org_fenlario_core_aspect_LogSafeAspect$1$bd747a33(this, new PlatformServiceManager$AjcClosure57(new Object[]{this, msg, point}));
    }

    /**
     * Queues on the package uuid alone, publishes the event with or without an error, then
     * advances the queue. Deploy queues on a prefixed package uuid, so a delete and a deploy of
     * the same package are kept apart by the conditional status update in each, not by the queue.
     */
    static final void handle_aroundBody56(PlatformServiceManager self, APIDeletePlatformServicePackageMsg msg, JoinPoint point) {
        self.thdf.chainSubmit(new ChainTask(msg) {
            @Override
            public String getSyncSignature() {
                return msg.getUuid();
            }

            @Override
            public void run(SyncTaskChain chain) {
                APIDeletePlatformServicePackageEvent evt = new APIDeletePlatformServicePackageEvent(msg.getId());
                self.deletePackage(msg, new Completion(msg, new AsyncBackup[]{chain}) {
                    @Override
                    public void success() {
                        self.bus.publish(evt);
                        chain.next();
                    }

                    @Override
                    public void fail(ErrorCode errorCode) {
                        evt.setError(errorCode);
                        self.bus.publish(evt);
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
        JoinPoint point = Factory.makeJP(ajc$tjp_29, this, this, msg, completion);
        AsyncSafeAspect.aspectOf().ajc$around$org_fenlario_core_aspect_AsyncSafeAspect$1$290c01af(new PlatformServiceManager$AjcClosure59(new Object[]{this, msg, completion, point}), point);
    }

    /**
     * Deleting a package that does not exist succeeds. Only an Uploaded or UploadFailed package
     * that no instance still uses can be deleted. The status moves to Deleting by a conditional
     * update, and then the image is deleted directly. When there is no image uuid or no image row,
     * the package is removed at once.
     */
    static final void deletePackage_aroundBody58(PlatformServiceManager self, APIDeletePlatformServicePackageMsg msg, Completion completion, JoinPoint point) {
        String packageUuid = msg.getUuid();
        PlatformServicePackageVO vo = self.dbf.findByUuid(packageUuid, PlatformServicePackageVO.class);
        if (vo == null) {
            completion.success();
            return;
        }
        if (!Arrays.asList(
                PlatformServicePackageStatus.Uploaded.toString(),
                PlatformServicePackageStatus.UploadFailed.toString()).contains(vo.getStatus())) {
            completion.fail(Platform.operr("platform service package[uuid:%s] is in status[%s], cannot be deleted now",
                    vo.getUuid(), vo.getStatus()));
            return;
        }
        ErrorCode usedError = self.validatePackageNotUsed(vo);
        if (usedError != null) {
            completion.fail(usedError);
            return;
        }

        // Kept in memory so that a failed image delete can put the package back to Uploaded or
        // UploadFailed, whichever it was before.
        String originalStatus = vo.getStatus();
        // Of two callers racing here, only one gets a count of 1. The other fails with the status
        // it now sees, or with Deleted.
        int updated = SQL.New(PlatformServicePackageVO.class)
                .eq(ResourceVO_.uuid, vo.getUuid())
                .in(PlatformServicePackageVO_.status, Arrays.asList(
                        PlatformServicePackageStatus.Uploaded.toString(),
                        PlatformServicePackageStatus.UploadFailed.toString()))
                .set(PlatformServicePackageVO_.status, PlatformServicePackageStatus.Deleting.toString())
                .set(PlatformServicePackageVO_.activeApiId, msg.getId())
                .update();
        if (updated != 1) {
            PlatformServicePackageVO current = self.dbf.findByUuid(packageUuid, PlatformServicePackageVO.class);
            completion.fail(Platform.operr("platform service package[uuid:%s] is in status[%s], cannot be deleted now",
                    packageUuid, current == null ? "Deleted" : current.getStatus()));
            return;
        }
        vo = self.dbf.findByUuid(packageUuid, PlatformServicePackageVO.class);
        self.reportPackageProgress(vo, PlatformServiceOperationState.Running, "DeleteImage", 1, 1, 30, "delete platform service image", null);
        vo = self.dbf.updateAndRefresh(vo);
        // With no image to delete, three removals run in this order: the Undeployed instance rows,
        // the uploaded file or its upload tags, then the package row. Then the completion
        // succeeds.
        if (vo.getImageUuid() == null || !Q.New(ImageVO.class).eq(ResourceVO_.uuid, vo.getImageUuid()).isExists()) {
            self.removeUndeployedInstances(vo.getUuid());
            self.cleanupUploadedPackageFileFromTags(vo.getUuid());
            self.dbf.remove(vo);
            completion.success();
            return;
        }

        ImageDeletionMsg dmsg = new ImageDeletionMsg();
        dmsg.setImageUuid(vo.getImageUuid());
        dmsg.setDeletionPolicy(ImageDeletionPolicyManager.ImageDeletionPolicy.Direct.toString());
        self.bus.makeTargetServiceIdByResourceUuid(dmsg, ImageConstant.SERVICE_ID, vo.getImageUuid());
        PlatformServicePackageVO finalVo = vo;
        self.bus.send(dmsg, new CloudBusCallBack(completion) {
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
                    // The progress report runs only if the rollback matched, meaning the package
                    // was still Deleting. In either case the completion fails with the image
                    // service's error.
                    if (rollbackUpdated == 1) {
                        PlatformServicePackageVO failed = self.dbf.findByUuid(finalVo.getUuid(), PlatformServicePackageVO.class);
                        self.reportPackageProgress(failed, PlatformServiceOperationState.Failed, "DeleteImage", 1, 1, 0,
                                "delete platform service image", r.getError().getDetails());
                    }
                    completion.fail(r.getError());
                    return;
                }
                // Once the image is gone, the same three removals run as in the no-image path.
                self.removeUndeployedInstances(finalVo.getUuid());
                self.cleanupUploadedPackageFileFromTags(finalVo.getUuid());
                self.dbf.remove(finalVo);
                completion.success();
            }
        });
    }

    /**
     * Every instance of this package blocks deletion unless it is Undeployed and no VM row remains
     * for it. So even a DeployFailed instance whose VM was cleaned up blocks until it is
     * undeployed.
     */
    private ErrorCode validatePackageNotUsed(PlatformServicePackageVO pkg) {
        List<PlatformServiceInstanceVO> instances = Q.New(PlatformServiceInstanceVO.class)
                .eq(PlatformServiceInstanceVO_.packageUuid, pkg.getUuid())
                .list();
        for (PlatformServiceInstanceVO instance : instances) {
            boolean residualVmExists = instance.getVmInstanceUuid() != null
                    && Q.New(VmInstanceVO.class)
                    .eq(ResourceVO_.uuid, instance.getVmInstanceUuid())
                    .isExists();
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

    /**
     * Package access. Removes only the Undeployed rows of this package; validatePackageNotUsed has
     * already checked that none of them still has a VM.
     */
    final void removeUndeployedInstances(String packageUuid) {
        List<PlatformServiceInstanceVO> vos = Q.New(PlatformServiceInstanceVO.class)
                .eq(PlatformServiceInstanceVO_.packageUuid, packageUuid)
                .eq(PlatformServiceInstanceVO_.state, PlatformServiceInstanceState.Undeployed.toString())
                .list();
        for (PlatformServiceInstanceVO vo : vos) {
            dbf.remove(vo);
        }
    }

    /**
     * Without tracker data, only the upload system tags are cleared. With tracker data, the
     * tracker deletes the uploaded file, and true is passed along.
     */
    final void cleanupUploadedPackageFileFromTags(String packageUuid) {
        UploadPlatformServicePackageToBackupStorageData data = UploadPlatformServicePackageToBackupStorageTracker.getUploadData(packageUuid);
        if (data == null) {
            UploadPlatformServicePackageToBackupStorageTracker.clearUploadSystemTags(packageUuid);
            return;
        }

        new UploadPlatformServicePackageToBackupStorageTracker().deleteUploadedPackageFile(data, true);
    }

    /**
     * Removes the UploadFailed packages of this service type, except excludePackageUuid: the
     * package the caller has just stored as Uploaded, which is kept.
     */
    final void removeFailedPackages(String serviceType, String excludePackageUuid) {
        // Every UploadFailed package of the type other than the excluded uuid first has its
        // uploaded file or upload tags cleaned, and then its row removed.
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
        JoinPoint point = Factory.makeJP(ajc$tjp_30, this, this, msg);
        LogSafeAspect.aspectOf().ajc$around$org_fenlario_core_aspect_LogSafeAspect$1$bd747a33(this, new PlatformServiceManager$AjcClosure61(new Object[]{this, msg, point}));
    }

    /**
     * Replies with an empty list when the instance is missing, has no VM uuid, or its VM row is
     * gone. Otherwise the reply holds that one VM.
     */
    static final void handle_aroundBody60(PlatformServiceManager self, APIGetPlatformServiceVmInstancesMsg msg, JoinPoint point) {
        APIGetPlatformServiceVmInstancesReply reply = new APIGetPlatformServiceVmInstancesReply();
        PlatformServiceInstanceVO vo = self.dbf.findByUuid(msg.getUuid(), PlatformServiceInstanceVO.class);
        if (vo == null || vo.getVmInstanceUuid() == null) {
            self.bus.reply(msg, reply);
            return;
        }
        VmInstanceVO vm = self.dbf.findByUuid(vo.getVmInstanceUuid(), VmInstanceVO.class);
        if (vm != null) {
            reply.setInventories(Collections.singletonList(VmInstanceInventory.valueOf(vm)));
        }
        self.bus.reply(msg, reply);
    }

    /**
     * With no NIC list at all, it goes straight to the lookup by VM uuid. Otherwise it uses the
     * default NIC's IP if that is non-blank, then the first NIC with deviceId 0 and a non-blank
     * IP, and finally the lookup by VM uuid.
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

    /**
     * Package access. Passes every argument unchanged to PlatformServicePackageProgressHelper.
     */
    final void reportPackageProgress(PlatformServicePackageVO vo, PlatformServiceOperationState opState,
                               String stage, Integer currentStep, Integer totalSteps, Integer progress,
                               String message, String errMsg) {
        PlatformServicePackageProgressHelper.reportPackageProgress(
                vo, opState, stage, currentStep, totalSteps, progress, message, errMsg
        );
    }

    /**
     * Sets lastError to errMsg on every call, so a Running report with a null errMsg clears an
     * earlier error; callers that want to keep it pass it back in, as clearFailedDeploymentVm
     * does. Progress goes under the row's current activeApiId, so this must be called before the
     * id is cleared.
     */
    final void reportInstanceProgress(PlatformServiceInstanceVO vo, PlatformServiceOperationState opState,
                                String stage, Integer currentStep, Integer totalSteps, Integer progress,
                                String message, String errMsg) {
        vo.setLastError(errMsg);
        reportProgress(vo.getActiveApiId(), opState, stage, currentStep, totalSteps, progress, message);
    }

    /**
     * Without an api id nothing is reported. Null step counts are sent as 0, and the operation
     * state, stage and percentage travel as opaque fields beside the message.
     */
    private void reportProgress(String apiId, PlatformServiceOperationState opState,
                                String stage, Integer currentStep, Integer totalSteps,
                                Integer progress, String message) {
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

    // The access$N forwarders below let the $N classes reach the private members above; each is a
    // woven method of its own with its descriptor ajc$tjp_31 to ajc$tjp_44.

    static void access$6(PlatformServiceManager self, UploadPlatformServicePackageMsg msg, ReturnValueCompletion completion) {
        // Builds its JoinPoint with no this or target, because the manager arrives as the first
        // argument.
        JoinPoint point = Factory.makeJP(ajc$tjp_31, null, null, new Object[]{self, msg, completion});
        AsyncSafeAspect.aspectOf().ajc$around$org_fenlario_core_aspect_AsyncSafeAspect$1$290c01af(new PlatformServiceManager$AjcClosure63(new Object[]{self, msg, completion, point}), point);
    }

    /**
     * Calls uploadPackage, which goes through AsyncSafeAspect again with ajc$tjp_3, so this path
     * meets the advice under both descriptors.
     */
    static final void access$6_aroundBody62(PlatformServiceManager self, UploadPlatformServicePackageMsg msg, ReturnValueCompletion completion, JoinPoint point) {
        self.uploadPackage(msg, completion);
    }

    static void access$13(PlatformServiceManager self, APIDeployPlatformServiceMsg msg, ReturnValueCompletion completion) {
        JoinPoint point = Factory.makeJP(ajc$tjp_32, null, null, new Object[]{self, msg, completion});
        AsyncSafeAspect.aspectOf().ajc$around$org_fenlario_core_aspect_AsyncSafeAspect$1$290c01af(new PlatformServiceManager$AjcClosure65(new Object[]{self, msg, completion, point}), point);
    }

    /**
     * Same double pass for deploy: ajc$tjp_32 here, then ajc$tjp_7 inside deploy.
     */
    static final void access$13_aroundBody64(PlatformServiceManager self, APIDeployPlatformServiceMsg msg, ReturnValueCompletion completion, JoinPoint point) {
        self.deploy(msg, completion);
    }

    static void access$17(PlatformServiceManager self, String instanceUuid, VmInstanceInventory vm, String language, String mnUsername, String mnPassword, ReturnValueCompletion completion) {
        JoinPoint point = Factory.makeJP(ajc$tjp_33, null, null, new Object[]{self, instanceUuid, vm, language, mnUsername, mnPassword, completion});
        AsyncSafeAspect.aspectOf().ajc$around$org_fenlario_core_aspect_AsyncSafeAspect$1$290c01af(new PlatformServiceManager$AjcClosure67(new Object[]{self, instanceUuid, vm, language, mnUsername, mnPassword, completion, point}), point);
    }

    static final void access$17_aroundBody66(PlatformServiceManager self, String instanceUuid, VmInstanceInventory vm, String language, String mnUsername, String mnPassword, ReturnValueCompletion completion, JoinPoint point) {
        self.submitInstallAndHealthCheck(instanceUuid, vm, language, mnUsername, mnPassword, completion);
    }

    static void access$18(PlatformServiceManager self, String instanceUuid, VmInstanceInventory vm, String managementIp, String language, String mnUsername, String mnPassword, ReturnValueCompletion completion) {
        JoinPoint point = Factory.makeJP(ajc$tjp_34, null, null, new Object[]{self, instanceUuid, vm, managementIp, language, mnUsername, mnPassword, completion});
        AsyncSafeAspect.aspectOf().ajc$around$org_fenlario_core_aspect_AsyncSafeAspect$1$290c01af(new PlatformServiceManager$AjcClosure69(new Object[]{self, instanceUuid, vm, managementIp, language, mnUsername, mnPassword, completion, point}), point);
    }

    static final void access$18_aroundBody68(PlatformServiceManager self, String instanceUuid, VmInstanceInventory vm, String managementIp, String language, String mnUsername, String mnPassword, ReturnValueCompletion completion, JoinPoint point) {
        self.submitInstallAndHealthCheckWorker(instanceUuid, vm, managementIp, language, mnUsername, mnPassword, completion);
    }

    static void access$19(PlatformServiceManager self, String instanceUuid, String stage, ErrorCode originalError, ReturnValueCompletion completion) {
        JoinPoint point = Factory.makeJP(ajc$tjp_35, null, null, new Object[]{self, instanceUuid, stage, originalError, completion});
        AsyncSafeAspect.aspectOf().ajc$around$org_fenlario_core_aspect_AsyncSafeAspect$1$290c01af(new PlatformServiceManager$AjcClosure71(new Object[]{self, instanceUuid, stage, originalError, completion, point}), point);
    }

    /**
     * Routes to markDeployFailedAndCleanup with the stage unchanged; a null stage still ends up as
     * Deploy there.
     */
    static final void access$19_aroundBody70(PlatformServiceManager self, String instanceUuid, String stage, ErrorCode originalError, ReturnValueCompletion completion, JoinPoint point) {
        self.markDeployFailedAndCleanup(instanceUuid, stage, originalError, completion);
    }

    static void access$20(PlatformServiceManager self, String instanceUuid, VmInstanceInventory vm, String managementIp, String language, String mnUsername, String mnPassword, ReturnValueCompletion completion) {
        JoinPoint point = Factory.makeJP(ajc$tjp_36, null, null, new Object[]{self, instanceUuid, vm, managementIp, language, mnUsername, mnPassword, completion});
        AsyncSafeAspect.aspectOf().ajc$around$org_fenlario_core_aspect_AsyncSafeAspect$1$290c01af(new PlatformServiceManager$AjcClosure73(new Object[]{self, instanceUuid, vm, managementIp, language, mnUsername, mnPassword, completion, point}), point);
    }

    static final void access$20_aroundBody72(PlatformServiceManager self, String instanceUuid, VmInstanceInventory vm, String managementIp, String language, String mnUsername, String mnPassword, ReturnValueCompletion completion, JoinPoint point) {
        self.runInstallAndHealthCheck(instanceUuid, vm, managementIp, language, mnUsername, mnPassword, completion);
    }

    static void access$23(PlatformServiceManager self, APICheckPlatformServiceHealthMsg msg, ReturnValueCompletion completion) {
        JoinPoint point = Factory.makeJP(ajc$tjp_37, null, null, new Object[]{self, msg, completion});
        AsyncSafeAspect.aspectOf().ajc$around$org_fenlario_core_aspect_AsyncSafeAspect$1$290c01af(new PlatformServiceManager$AjcClosure75(new Object[]{self, msg, completion, point}), point);
    }

    static final void access$23_aroundBody74(PlatformServiceManager self, APICheckPlatformServiceHealthMsg msg, ReturnValueCompletion completion, JoinPoint point) {
        self.checkHealth(msg, completion);
    }

    static void access$24(PlatformServiceManager self, String instanceUuid, PlatformServiceDriver driver, String ip, ReturnValueCompletion completion) {
        JoinPoint point = Factory.makeJP(ajc$tjp_38, null, null, new Object[]{self, instanceUuid, driver, ip, completion});
        AsyncSafeAspect.aspectOf().ajc$around$org_fenlario_core_aspect_AsyncSafeAspect$1$290c01af(new PlatformServiceManager$AjcClosure77(new Object[]{self, instanceUuid, driver, ip, completion, point}), point);
    }

    static final void access$24_aroundBody76(PlatformServiceManager self, String instanceUuid, PlatformServiceDriver driver, String ip, ReturnValueCompletion completion, JoinPoint point) {
        self.completeHealthCheckSuccess(instanceUuid, driver, ip, completion);
    }

    static void access$25(PlatformServiceManager self, String instanceUuid, ErrorCode errorCode, ReturnValueCompletion completion) {
        JoinPoint point = Factory.makeJP(ajc$tjp_39, null, null, new Object[]{self, instanceUuid, errorCode, completion});
        AsyncSafeAspect.aspectOf().ajc$around$org_fenlario_core_aspect_AsyncSafeAspect$1$290c01af(new PlatformServiceManager$AjcClosure79(new Object[]{self, instanceUuid, errorCode, completion, point}), point);
    }

    /**
     * Routes to completeHealthCheckFailure, which fails the completion in every case.
     */
    static final void access$25_aroundBody78(PlatformServiceManager self, String instanceUuid, ErrorCode errorCode, ReturnValueCompletion completion, JoinPoint point) {
        self.completeHealthCheckFailure(instanceUuid, errorCode, completion);
    }

    static void access$26(PlatformServiceManager self, APIUndeployPlatformServiceMsg msg, ReturnValueCompletion completion) {
        JoinPoint point = Factory.makeJP(ajc$tjp_40, null, null, new Object[]{self, msg, completion});
        AsyncSafeAspect.aspectOf().ajc$around$org_fenlario_core_aspect_AsyncSafeAspect$1$290c01af(new PlatformServiceManager$AjcClosure81(new Object[]{self, msg, completion, point}), point);
    }

    static final void access$26_aroundBody80(PlatformServiceManager self, APIUndeployPlatformServiceMsg msg, ReturnValueCompletion completion, JoinPoint point) {
        self.undeploy(msg, completion);
    }

    static void access$27(PlatformServiceManager self, PlatformServiceInstanceVO vo, ReturnValueCompletion completion) {
        JoinPoint point = Factory.makeJP(ajc$tjp_41, null, null, new Object[]{self, vo, completion});
        AsyncSafeAspect.aspectOf().ajc$around$org_fenlario_core_aspect_AsyncSafeAspect$1$290c01af(new PlatformServiceManager$AjcClosure83(new Object[]{self, vo, completion, point}), point);
    }

    /**
     * Routes to removeUndeployed, which drops the backup schedule before removing the row.
     */
    static final void access$27_aroundBody82(PlatformServiceManager self, PlatformServiceInstanceVO vo, ReturnValueCompletion completion, JoinPoint point) {
        self.removeUndeployed(vo, completion);
    }

    static void access$30(PlatformServiceManager self, PlatformServiceInstanceVO instance, String jobUuid, Completion completion) {
        JoinPoint point = Factory.makeJP(ajc$tjp_42, null, null, new Object[]{self, instance, jobUuid, completion});
        AsyncSafeAspect.aspectOf().ajc$around$org_fenlario_core_aspect_AsyncSafeAspect$1$290c01af(new PlatformServiceManager$AjcClosure85(new Object[]{self, instance, jobUuid, completion, point}), point);
    }

    /**
     * Routes to ensureZCenterBackupJob, which updates an existing job or creates a new one.
     */
    static final void access$30_aroundBody84(PlatformServiceManager self, PlatformServiceInstanceVO instance, String jobUuid, Completion completion, JoinPoint point) {
        self.ensureZCenterBackupJob(instance, jobUuid, completion);
    }

    static void access$31(PlatformServiceManager self, String instanceUuid, String triggerUuid, Completion completion) {
        JoinPoint point = Factory.makeJP(ajc$tjp_43, null, null, new Object[]{self, instanceUuid, triggerUuid, completion});
        AsyncSafeAspect.aspectOf().ajc$around$org_fenlario_core_aspect_AsyncSafeAspect$1$290c01af(new PlatformServiceManager$AjcClosure87(new Object[]{self, instanceUuid, triggerUuid, completion, point}), point);
    }

    /**
     * Routes to cleanupZCenterBackupTrigger, which keeps the trigger while any job is still bound
     * to it.
     */
    static final void access$31_aroundBody86(PlatformServiceManager self, String instanceUuid, String triggerUuid, Completion completion, JoinPoint point) {
        self.cleanupZCenterBackupTrigger(instanceUuid, triggerUuid, completion);
    }

    static void access$32(PlatformServiceManager self, APIDeletePlatformServicePackageMsg msg, Completion completion) {
        JoinPoint point = Factory.makeJP(ajc$tjp_44, null, null, new Object[]{self, msg, completion});
        AsyncSafeAspect.aspectOf().ajc$around$org_fenlario_core_aspect_AsyncSafeAspect$1$290c01af(new PlatformServiceManager$AjcClosure89(new Object[]{self, msg, completion, point}), point);
    }

    /**
     * Routes to deletePackage, which has its own AsyncSafeAspect pass with ajc$tjp_29.
     */
    static final void access$32_aroundBody88(PlatformServiceManager self, APIDeletePlatformServicePackageMsg msg, Completion completion, JoinPoint point) {
        self.deletePackage(msg, completion);
    }

    // Registers the static join point metadata of the woven methods
    private static void ajc$preClinit() {
        // The Factory is named after the source file and class. makeSJP pairs the kind
        // method-execution with a signature made of: modifiers as a hex string, name, declaring
        // type, ':'-joined parameter types and names, exceptions and return type.
        Factory factory = new Factory("PlatformServiceManager.java", PlatformServiceManager.class);
        // Modifier 2 is private, matching the handlers and async methods.
        ajc$tjp_0 = factory.makeSJP("method-execution", factory.makeMethodSig("2", "handle", "org.fenlario.platformservice.PlatformServiceManager", "org.fenlario.platformservice.api.APIUploadPlatformServicePackageMsg", "msg", "", "void"), 341);
        ajc$tjp_1 = factory.makeSJP("method-execution", factory.makeMethodSig("2", "handle", "org.fenlario.platformservice.PlatformServiceManager", "org.fenlario.platformservice.UploadPlatformServicePackageMsg", "msg", "", "void"), 382);
        ajc$tjp_10 = factory.makeSJP("method-execution", factory.makeMethodSig("2", "runInstallAndHealthCheck", "org.fenlario.platformservice.PlatformServiceManager", "java.lang.String:org.fenlario.header.vm.VmInstanceInventory:java.lang.String:java.lang.String:java.lang.String:java.lang.String:org.fenlario.header.core.ReturnValueCompletion", "instanceUuid:vm:managementIp:language:mnUsername:mnPassword:completion", "", "void"), 971);
        ajc$tjp_11 = factory.makeSJP("method-execution", factory.makeMethodSig("2", "markDeployFailedAndCleanup", "org.fenlario.platformservice.PlatformServiceManager", "java.lang.String:java.lang.String:org.fenlario.header.errorcode.ErrorCode:org.fenlario.header.core.ReturnValueCompletion", "instanceUuid:stage:originalError:completion", "", "void"), 1167);
        ajc$tjp_12 = factory.makeSJP("method-execution", factory.makeMethodSig("2", "cleanupFailedDeploymentVm", "org.fenlario.platformservice.PlatformServiceManager", "java.lang.String:java.lang.String:org.fenlario.header.errorcode.ErrorCode:org.fenlario.header.core.ReturnValueCompletion", "instanceUuid:vmUuid:originalError:completion", "", "void"), 1179);
        ajc$tjp_13 = factory.makeSJP("method-execution", factory.makeMethodSig("2", "handle", "org.fenlario.platformservice.PlatformServiceManager", "org.fenlario.platformservice.api.APIGetPlatformServiceInstancesMsg", "msg", "", "void"), 1257);
        ajc$tjp_14 = factory.makeSJP("method-execution", factory.makeMethodSig("2", "handle", "org.fenlario.platformservice.PlatformServiceManager", "org.fenlario.platformservice.api.APICheckPlatformServiceHealthMsg", "msg", "", "void"), 1294);
        ajc$tjp_15 = factory.makeSJP("method-execution", factory.makeMethodSig("2", "checkHealth", "org.fenlario.platformservice.PlatformServiceManager", "org.fenlario.platformservice.api.APICheckPlatformServiceHealthMsg:org.fenlario.header.core.ReturnValueCompletion", "msg:completion", "", "void"), 1328);
        ajc$tjp_16 = factory.makeSJP("method-execution", factory.makeMethodSig("2", "completeHealthCheckSuccess", "org.fenlario.platformservice.PlatformServiceManager", "java.lang.String:org.fenlario.platformservice.driver.PlatformServiceDriver:java.lang.String:org.fenlario.header.core.ReturnValueCompletion", "instanceUuid:driver:ip:completion", "", "void"), 1374);
        ajc$tjp_17 = factory.makeSJP("method-execution", factory.makeMethodSig("2", "completeHealthCheckFailure", "org.fenlario.platformservice.PlatformServiceManager", "java.lang.String:org.fenlario.header.errorcode.ErrorCode:org.fenlario.header.core.ReturnValueCompletion", "instanceUuid:errorCode:completion", "", "void"), 1396);
        ajc$tjp_18 = factory.makeSJP("method-execution", factory.makeMethodSig("2", "handle", "org.fenlario.platformservice.PlatformServiceManager", "org.fenlario.platformservice.api.APIUndeployPlatformServiceMsg", "msg", "", "void"), 1416);
        ajc$tjp_19 = factory.makeSJP("method-execution", factory.makeMethodSig("2", "undeploy", "org.fenlario.platformservice.PlatformServiceManager", "org.fenlario.platformservice.api.APIUndeployPlatformServiceMsg:org.fenlario.header.core.ReturnValueCompletion", "msg:completion", "", "void"), 1450);
        ajc$tjp_2 = factory.makeSJP("method-execution", factory.makeMethodSig("2", "handle", "org.fenlario.platformservice.PlatformServiceManager", "org.fenlario.platformservice.api.APIQueryPlatformServicePackageMsg", "msg", "", "void"), 416);
        ajc$tjp_20 = factory.makeSJP("method-execution", factory.makeMethodSig("2", "removeUndeployed", "org.fenlario.platformservice.PlatformServiceManager", "org.fenlario.platformservice.PlatformServiceInstanceVO:org.fenlario.header.core.ReturnValueCompletion", "vo:completion", "", "void"), 1513);
        ajc$tjp_21 = factory.makeSJP("method-execution", factory.makeMethodSig("2", "ensureZCenterBackupTrigger", "org.fenlario.platformservice.PlatformServiceManager", "org.fenlario.platformservice.PlatformServiceInstanceVO:java.lang.String:org.fenlario.header.core.Completion", "instance:triggerUuid:completion", "", "void"), 1590);
        ajc$tjp_22 = factory.makeSJP("method-execution", factory.makeMethodSig("2", "ensureZCenterBackupJob", "org.fenlario.platformservice.PlatformServiceManager", "org.fenlario.platformservice.PlatformServiceInstanceVO:java.lang.String:org.fenlario.header.core.Completion", "instance:jobUuid:completion", "", "void"), 1642);
        ajc$tjp_23 = factory.makeSJP("method-execution", factory.makeMethodSig("2", "cleanupZCenterBackupSchedule", "org.fenlario.platformservice.PlatformServiceManager", "org.fenlario.platformservice.PlatformServiceInstanceVO:org.fenlario.header.core.Completion", "instance:completion", "", "void"), 1721);
        ajc$tjp_24 = factory.makeSJP("method-execution", factory.makeMethodSig("2", "cleanupZCenterBackupSchedule", "org.fenlario.platformservice.PlatformServiceManager", "java.lang.String:org.fenlario.header.core.Completion", "instanceUuid:completion", "", "void"), 1730);
        ajc$tjp_25 = factory.makeSJP("method-execution", factory.makeMethodSig("2", "cleanupZCenterBackupSchedule", "org.fenlario.platformservice.PlatformServiceManager", "java.lang.String:java.lang.String:java.lang.String:org.fenlario.header.core.Completion", "instanceUuid:jobUuid:triggerUuid:completion", "", "void"), 1736);
        ajc$tjp_26 = factory.makeSJP("method-execution", factory.makeMethodSig("2", "cleanupZCenterBackupJob", "org.fenlario.platformservice.PlatformServiceManager", "java.lang.String:java.lang.String:org.fenlario.header.core.Completion", "instanceUuid:jobUuid:completion", "", "void"), 1752);
        ajc$tjp_27 = factory.makeSJP("method-execution", factory.makeMethodSig("2", "cleanupZCenterBackupTrigger", "org.fenlario.platformservice.PlatformServiceManager", "java.lang.String:java.lang.String:org.fenlario.header.core.Completion", "instanceUuid:triggerUuid:completion", "", "void"), 1776);
        ajc$tjp_28 = factory.makeSJP("method-execution", factory.makeMethodSig("2", "handle", "org.fenlario.platformservice.PlatformServiceManager", "org.fenlario.platformservice.api.APIDeletePlatformServicePackageMsg", "msg", "", "void"), 1879);
        ajc$tjp_29 = factory.makeSJP("method-execution", factory.makeMethodSig("2", "deletePackage", "org.fenlario.platformservice.PlatformServiceManager", "org.fenlario.platformservice.api.APIDeletePlatformServicePackageMsg:org.fenlario.header.core.Completion", "msg:completion", "", "void"), 1912);
        ajc$tjp_3 = factory.makeSJP("method-execution", factory.makeMethodSig("2", "uploadPackage", "org.fenlario.platformservice.PlatformServiceManager", "org.fenlario.platformservice.UploadPlatformServicePackageMsg:org.fenlario.header.core.ReturnValueCompletion", "msg:completion", "", "void"), 422);
        ajc$tjp_30 = factory.makeSJP("method-execution", factory.makeMethodSig("2", "handle", "org.fenlario.platformservice.PlatformServiceManager", "org.fenlario.platformservice.api.APIGetPlatformServiceVmInstancesMsg", "msg", "", "void"), 2032);
        // Modifier 1008 is 0x1000 synthetic plus 0x8 static, used for the access$N forwarders.
        // Their parameters are named arg0 onward, with the manager first.
        ajc$tjp_31 = factory.makeSJP("method-execution", factory.makeMethodSig("1008", "access$6", "org.fenlario.platformservice.PlatformServiceManager", "org.fenlario.platformservice.PlatformServiceManager:org.fenlario.platformservice.UploadPlatformServicePackageMsg:org.fenlario.header.core.ReturnValueCompletion", "arg0:arg1:arg2", "", "void"), 422);
        ajc$tjp_32 = factory.makeSJP("method-execution", factory.makeMethodSig("1008", "access$13", "org.fenlario.platformservice.PlatformServiceManager", "org.fenlario.platformservice.PlatformServiceManager:org.fenlario.platformservice.api.APIDeployPlatformServiceMsg:org.fenlario.header.core.ReturnValueCompletion", "arg0:arg1:arg2", "", "void"), 652);
        ajc$tjp_33 = factory.makeSJP("method-execution", factory.makeMethodSig("1008", "access$17", "org.fenlario.platformservice.PlatformServiceManager", "org.fenlario.platformservice.PlatformServiceManager:java.lang.String:org.fenlario.header.vm.VmInstanceInventory:java.lang.String:java.lang.String:java.lang.String:org.fenlario.header.core.ReturnValueCompletion", "arg0:arg1:arg2:arg3:arg4:arg5:arg6", "", "void"), 892);
        ajc$tjp_34 = factory.makeSJP("method-execution", factory.makeMethodSig("1008", "access$18", "org.fenlario.platformservice.PlatformServiceManager", "org.fenlario.platformservice.PlatformServiceManager:java.lang.String:org.fenlario.header.vm.VmInstanceInventory:java.lang.String:java.lang.String:java.lang.String:java.lang.String:org.fenlario.header.core.ReturnValueCompletion", "arg0:arg1:arg2:arg3:arg4:arg5:arg6:arg7", "", "void"), 930);
        ajc$tjp_35 = factory.makeSJP("method-execution", factory.makeMethodSig("1008", "access$19", "org.fenlario.platformservice.PlatformServiceManager", "org.fenlario.platformservice.PlatformServiceManager:java.lang.String:java.lang.String:org.fenlario.header.errorcode.ErrorCode:org.fenlario.header.core.ReturnValueCompletion", "arg0:arg1:arg2:arg3:arg4", "", "void"), 1167);
        ajc$tjp_36 = factory.makeSJP("method-execution", factory.makeMethodSig("1008", "access$20", "org.fenlario.platformservice.PlatformServiceManager", "org.fenlario.platformservice.PlatformServiceManager:java.lang.String:org.fenlario.header.vm.VmInstanceInventory:java.lang.String:java.lang.String:java.lang.String:java.lang.String:org.fenlario.header.core.ReturnValueCompletion", "arg0:arg1:arg2:arg3:arg4:arg5:arg6:arg7", "", "void"), 971);
        ajc$tjp_37 = factory.makeSJP("method-execution", factory.makeMethodSig("1008", "access$23", "org.fenlario.platformservice.PlatformServiceManager", "org.fenlario.platformservice.PlatformServiceManager:org.fenlario.platformservice.api.APICheckPlatformServiceHealthMsg:org.fenlario.header.core.ReturnValueCompletion", "arg0:arg1:arg2", "", "void"), 1328);
        ajc$tjp_38 = factory.makeSJP("method-execution", factory.makeMethodSig("1008", "access$24", "org.fenlario.platformservice.PlatformServiceManager", "org.fenlario.platformservice.PlatformServiceManager:java.lang.String:org.fenlario.platformservice.driver.PlatformServiceDriver:java.lang.String:org.fenlario.header.core.ReturnValueCompletion", "arg0:arg1:arg2:arg3:arg4", "", "void"), 1374);
        ajc$tjp_39 = factory.makeSJP("method-execution", factory.makeMethodSig("1008", "access$25", "org.fenlario.platformservice.PlatformServiceManager", "org.fenlario.platformservice.PlatformServiceManager:java.lang.String:org.fenlario.header.errorcode.ErrorCode:org.fenlario.header.core.ReturnValueCompletion", "arg0:arg1:arg2:arg3", "", "void"), 1396);
        ajc$tjp_4 = factory.makeSJP("method-execution", factory.makeMethodSig("2", "importPackageImage", "org.fenlario.platformservice.PlatformServiceManager", "org.fenlario.platformservice.UploadPlatformServicePackageMsg:org.fenlario.platformservice.PlatformServicePackageVO:java.lang.String:org.fenlario.header.core.ReturnValueCompletion", "msg:vo:imageUrl:completion", "", "void"), 445);
        ajc$tjp_40 = factory.makeSJP("method-execution", factory.makeMethodSig("1008", "access$26", "org.fenlario.platformservice.PlatformServiceManager", "org.fenlario.platformservice.PlatformServiceManager:org.fenlario.platformservice.api.APIUndeployPlatformServiceMsg:org.fenlario.header.core.ReturnValueCompletion", "arg0:arg1:arg2", "", "void"), 1450);
        ajc$tjp_41 = factory.makeSJP("method-execution", factory.makeMethodSig("1008", "access$27", "org.fenlario.platformservice.PlatformServiceManager", "org.fenlario.platformservice.PlatformServiceManager:org.fenlario.platformservice.PlatformServiceInstanceVO:org.fenlario.header.core.ReturnValueCompletion", "arg0:arg1:arg2", "", "void"), 1513);
        ajc$tjp_42 = factory.makeSJP("method-execution", factory.makeMethodSig("1008", "access$30", "org.fenlario.platformservice.PlatformServiceManager", "org.fenlario.platformservice.PlatformServiceManager:org.fenlario.platformservice.PlatformServiceInstanceVO:java.lang.String:org.fenlario.header.core.Completion", "arg0:arg1:arg2:arg3", "", "void"), 1642);
        ajc$tjp_43 = factory.makeSJP("method-execution", factory.makeMethodSig("1008", "access$31", "org.fenlario.platformservice.PlatformServiceManager", "org.fenlario.platformservice.PlatformServiceManager:java.lang.String:java.lang.String:org.fenlario.header.core.Completion", "arg0:arg1:arg2:arg3", "", "void"), 1776);
        ajc$tjp_44 = factory.makeSJP("method-execution", factory.makeMethodSig("1008", "access$32", "org.fenlario.platformservice.PlatformServiceManager", "org.fenlario.platformservice.PlatformServiceManager:org.fenlario.platformservice.api.APIDeletePlatformServicePackageMsg:org.fenlario.header.core.Completion", "arg0:arg1:arg2", "", "void"), 1912);
        // Modifier "100a" is 0x1000 (SYNTHETIC) plus 0x8 (STATIC) plus 0x2 (PRIVATE), giving
        // 0x100a. This lambda takes only a completion and the inventory reference, so it uses no
        // instance state.
        ajc$tjp_45 = factory.makeSJP("method-execution", factory.makeMethodSig("100a", "lambda$6", "org.fenlario.platformservice.PlatformServiceManager", "org.fenlario.header.core.ReturnValueCompletion:java.util.concurrent.atomic.AtomicReference", "arg0:arg1", "", "void"), 1046);
        // Modifier 1002 is synthetic plus private without static, because lambda$7 calls
        // markDeployFailedAndCleanup on the instance.
        ajc$tjp_46 = factory.makeSJP("method-execution", factory.makeMethodSig("1002", "lambda$7", "org.fenlario.platformservice.PlatformServiceManager", "java.lang.String:java.util.concurrent.atomic.AtomicReference:org.fenlario.header.core.ReturnValueCompletion:org.fenlario.header.errorcode.ErrorCode", "arg0:arg1:arg2:error", "", "void"), 1047);
        ajc$tjp_5 = factory.makeSJP("method-execution", factory.makeMethodSig("2", "uploadLocalPackageFileToBackupStorage", "org.fenlario.platformservice.PlatformServiceManager", "org.fenlario.platformservice.UploadPlatformServicePackageMsg:org.fenlario.platformservice.PlatformServicePackageVO:org.fenlario.header.core.ReturnValueCompletion", "msg:vo:completion", "", "void"), 493);
        ajc$tjp_6 = factory.makeSJP("method-execution", factory.makeMethodSig("2", "handle", "org.fenlario.platformservice.PlatformServiceManager", "org.fenlario.platformservice.api.APIDeployPlatformServiceMsg", "msg", "", "void"), 618);
        ajc$tjp_7 = factory.makeSJP("method-execution", factory.makeMethodSig("2", "deploy", "org.fenlario.platformservice.PlatformServiceManager", "org.fenlario.platformservice.api.APIDeployPlatformServiceMsg:org.fenlario.header.core.ReturnValueCompletion", "msg:completion", "", "void"), 652);
        ajc$tjp_8 = factory.makeSJP("method-execution", factory.makeMethodSig("2", "submitInstallAndHealthCheck", "org.fenlario.platformservice.PlatformServiceManager", "java.lang.String:org.fenlario.header.vm.VmInstanceInventory:java.lang.String:java.lang.String:java.lang.String:org.fenlario.header.core.ReturnValueCompletion", "instanceUuid:vm:language:mnUsername:mnPassword:completion", "", "void"), 892);
        ajc$tjp_9 = factory.makeSJP("method-execution", factory.makeMethodSig("2", "submitInstallAndHealthCheckWorker", "org.fenlario.platformservice.PlatformServiceManager", "java.lang.String:org.fenlario.header.vm.VmInstanceInventory:java.lang.String:java.lang.String:java.lang.String:java.lang.String:org.fenlario.header.core.ReturnValueCompletion", "instanceUuid:vm:managementIp:language:mnUsername:mnPassword:completion", "", "void"), 930);
    }
}
