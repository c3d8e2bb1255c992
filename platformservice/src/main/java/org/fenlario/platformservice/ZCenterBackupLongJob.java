/*
 * Runs a backup of a ZCenter platform service instance as an asynchronous long job. start reads
 * the job's JSON data, records the instance UUID for auditing and submits a task that calls
 * doBackup and reports to the completion. doBackup holds a global lock named after the instance
 * around doBackupWithLock. doBackupWithLock validates the instance, has the backup driver for its
 * service type take the backup, then stores a ZCenterBackupResult as the job result and returns an
 * event that carries only the API id.
 */
package org.fenlario.platformservice;

import java.sql.Timestamp;
import java.util.concurrent.TimeUnit;

import org.springframework.beans.factory.annotation.Autowire;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Configurable;
import org.fenlario.core.Platform;
import org.fenlario.core.db.DatabaseFacade;
import org.fenlario.core.db.GLock;
import org.fenlario.core.thread.Task;
import org.fenlario.core.thread.ThreadFacade;
import org.fenlario.header.core.NoErrorCompletion;
import org.fenlario.header.core.ReturnValueCompletion;
import org.fenlario.header.errorcode.OperationFailureException;
import org.fenlario.header.exception.CloudRuntimeException;
import org.fenlario.header.longjob.LongJob;
import org.fenlario.header.longjob.LongJobFor;
import org.fenlario.header.longjob.LongJobVO;
import org.fenlario.header.message.APIEvent;
import org.fenlario.longjob.LongJobUtils;
import org.fenlario.platformservice.driver.PlatformServiceBackupResult;
import org.fenlario.utils.gson.JSONObjectUtil;

@LongJobFor(ZCenterBackupLongJobData.class)
@Configurable(preConstruction = true, autowire = Autowire.BY_TYPE)
public class ZCenterBackupLongJob implements LongJob {
    /**
     * Passed as the GLock constructor's wait timeout, separate from the timeout given to lock().
     */
    private static final long BACKUP_LOCK_WAIT_TIMEOUT_SECONDS = 0;
    /**
     * 30 hours is 30 * 3600 = 108000 seconds, passed to lock.lock in doBackup.
     */
    private static final long BACKUP_LOCK_CONNECTION_TIMEOUT_SECONDS = TimeUnit.HOURS.toSeconds(30);

    @Autowired
    private DatabaseFacade dbf;

    @Autowired
    private ThreadFacade thdf;

    @Autowired(required = false)
    private PlatformServiceManager platformServiceManager;

    /**
     * Null until start runs; start sets it from the job data so getAuditResourceUuid can report
     * the instance being backed up.
     */
    private String auditResourceUuid;

    @Override
    public void start(LongJobVO job, ReturnValueCompletion<APIEvent> completion) {
        // Must run before the job data is used, because dbf and thdf are needed later and
        // injection may have left them null.
        prepare();
        ZCenterBackupLongJobData data = JSONObjectUtil.toObject(job.getJobData(), ZCenterBackupLongJobData.class);
        auditResourceUuid = data.getInstanceUuid();

        // start returns once the task is submitted, and the backup runs on the thread facade. The
        // task calls the completion once: success with the event, the error code of an
        // OperationFailureException, or a wrapped message for any other exception.
        thdf.submit(new Task<Void>() {
            @Override
            public String getName() {
                return "zcenter-backup-longjob";
            }

            @Override
            public Void call() {
                try {
                    completion.success(doBackup(job, data));
                } catch (OperationFailureException e) {
                    completion.fail(e.getErrorCode());
                } catch (Exception e) {
                    completion.fail(Platform.operr("backup ZCenter failed: %s", e.getMessage()));
                }
                return null;
            }
        });
    }

    /**
     * Fallback for when autowiring did not fill a field: each null field is looked up from the
     * component loader. platformServiceManager is marked not required, so it is the most likely to
     * arrive null.
     */
    private void prepare() {
        if (dbf == null) {
            dbf = Platform.getComponentLoader().getComponent(DatabaseFacade.class);
        }
        if (thdf == null) {
            thdf = Platform.getComponentLoader().getComponent(ThreadFacade.class);
        }
        if (platformServiceManager == null) {
            platformServiceManager = Platform.getComponentLoader().getComponent(PlatformServiceManager.class);
        }
    }

    @Override
    public void clean(LongJobVO job, NoErrorCompletion completion) {
        // The job keeps nothing that needs undoing, so cleaning completes at once.
        completion.done();
    }

    @Override
    public Class getAuditType() {
        return PlatformServiceInstanceVO.class;
    }

    @Override
    public String getAuditResourceUuid() {
        return auditResourceUuid;
    }

    /**
     * A CloudRuntimeException from lock() is turned into an operation error naming the instance.
     * lock() sits outside the try, so unlock is reached only after the lock was taken.
     */
    final APIEvent doBackup(LongJobVO job, ZCenterBackupLongJobData data) {
        GLock lock = new GLock(zcenterBackupLockName(data.getInstanceUuid()), BACKUP_LOCK_WAIT_TIMEOUT_SECONDS);
        try {
            lock.lock(BACKUP_LOCK_CONNECTION_TIMEOUT_SECONDS);
        } catch (CloudRuntimeException e) {
            throw Platform.operr("another ZCenter backup job is running for platform service instance[uuid:%s]",
                    data.getInstanceUuid()).toException();
        }

        // The finally releases the lock whether doBackupWithLock returns or throws.
        try {
            return doBackupWithLock(job, data);
        } finally {
            lock.unlock();
        }
    }

    /**
     * Checks run in this order, and each failure throws before the driver is called: instance
     * exists, service type is "ZCenter", state is Deployed, a service VM is set, and that VM has a
     * management IP.
     */
    private APIEvent doBackupWithLock(LongJobVO job, ZCenterBackupLongJobData data) {
        PlatformServiceInstanceVO instance = dbf.findByUuid(data.getInstanceUuid(), PlatformServiceInstanceVO.class);
        if (instance == null) {
            throw Platform.operr("platform service instance[uuid:%s] not found", data.getInstanceUuid()).toException();
        }
        if (!"ZCenter".equals(instance.getServiceType())) {
            throw Platform.operr("platform service instance[uuid:%s] is serviceType[%s], expected [%s]",
                    instance.getUuid(), instance.getServiceType(), "ZCenter").toException();
        }
        if (!PlatformServiceInstanceState.Deployed.toString().equals(instance.getState())) {
            throw Platform.operr("platform service instance[uuid:%s] is in state[%s], only [%s] can be backed up",
                    instance.getUuid(), instance.getState(), PlatformServiceInstanceState.Deployed).toException();
        }
        if (instance.getVmInstanceUuid() == null) {
            throw Platform.operr("platform service instance[uuid:%s] has no service VM", instance.getUuid()).toException();
        }
        String managementIp = PlatformServiceUtils.getManagementIp(instance.getVmInstanceUuid());
        if (managementIp == null) {
            throw Platform.operr("platform service VM[uuid:%s] has no management IP", instance.getVmInstanceUuid()).toException();
        }

        // After the checks above, the service type is always "ZCenter". localBackupDir is passed
        // from the job data unchanged, even when null.
        PlatformServiceBackupResult backup = platformServiceManager.getBackupDriver(instance.getServiceType())
                .backup(instance.getUuid(),managementIp, data.getLocalBackupDir());

        ZCenterBackupResult result = new ZCenterBackupResult();
        result.setInstanceUuid(instance.getUuid());
        result.setVmInstanceUuid(instance.getVmInstanceUuid());
        result.setManagementIp(managementIp);
        result.setRemoteBackupPath(backup.getRemoteBackupPath());
        result.setLocalArchivePath(backup.getLocalArchivePath());
        result.setSize(backup.getSize());
        result.setSha256(backup.getSha256());
        // The time recorded is when the result is built, after the driver returns, not when the
        // backup started.
        result.setBackupDate(new Timestamp(System.currentTimeMillis()));
        // The backup details reach the caller only through this stored job result, keyed by the
        // job UUID.
        LongJobUtils.setJobResult(job.getUuid(), result);
        return new APIEvent(job.getApiId());
    }

    /**
     * For example, instance "abc" gives the lock name "zcenter-backup-abc", so each instance has
     * its own lock.
     */
    private String zcenterBackupLockName(String instanceUuid) {
        return String.format("zcenter-backup-%s", instanceUuid);
    }
}
