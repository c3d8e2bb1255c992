package org.fenlario.platformservice;

import java.util.concurrent.TimeUnit;

import org.springframework.beans.factory.annotation.Autowire;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Configurable;
import org.fenlario.core.Platform;
import org.fenlario.core.cloudbus.CloudBus;
import org.fenlario.core.cloudbus.CloudBusCallBack;
import org.fenlario.core.db.DatabaseFacade;
import org.fenlario.core.thread.CancelablePeriodicTask;
import org.fenlario.core.thread.ThreadFacade;
import org.fenlario.header.core.NoErrorCompletion;
import org.fenlario.header.core.ReturnValueCompletion;
import org.fenlario.header.longjob.LongJob;
import org.fenlario.header.longjob.LongJobFor;
import org.fenlario.header.longjob.LongJobVO;
import org.fenlario.header.message.APIEvent;
import org.fenlario.header.message.MessageReply;
import org.fenlario.platformservice.api.APIUploadPlatformServicePackageEvent;
import org.fenlario.platformservice.api.APIUploadPlatformServicePackageMsg;
import org.fenlario.platformservice.api.PlatformServicePackageInventory;
import org.fenlario.utils.gson.JSONObjectUtil;

/**
 * Carries out APIUploadPlatformServicePackageMsg: the upload goes to the manager as an
 * UploadPlatformServicePackageMsg, and the job ends when the package is Uploaded or UploadFailed.
 */
@LongJobFor(APIUploadPlatformServicePackageMsg.class)
@Configurable(preConstruction = true, autowire = Autowire.BY_TYPE)
public class UploadPlatformServicePackageLongJob implements LongJob {
    /**
     * How often a local upload's package is looked at while the user sends the file.
     */
    private static final long LOCAL_UPLOAD_CHECK_INTERVAL_SECONDS = 5;

    @Autowired
    private CloudBus bus;
    @Autowired
    private DatabaseFacade dbf;
    @Autowired
    private ThreadFacade thdf;

    private String auditResourceUuid;

    @Override
    public void start(LongJobVO job, ReturnValueCompletion<APIEvent> completion) {
        // The job data is the API message with its package uuid already filled in by the manager.
        APIUploadPlatformServicePackageMsg api = JSONObjectUtil.toObject(job.getJobData(), APIUploadPlatformServicePackageMsg.class);
        auditResourceUuid = api.getResourceUuid();
        UploadPlatformServicePackageMsg msg = new UploadPlatformServicePackageMsg();
        msg.setResourceUuid(api.getResourceUuid());
        msg.setName(api.getName());
        msg.setDescription(api.getDescription());
        msg.setServiceType(api.getServiceType());
        msg.setUrl(api.getUrl());
        msg.setArtifactType(api.getArtifactType());
        msg.setVersion(api.getVersion());
        msg.setBackupStorageUuid(api.getBackupStorageUuid());
        // Progress and restart recovery follow the API call through this id.
        msg.setActiveApiId(job.getApiId());
        msg.setSession(api.getSession());
        bus.makeLocalServiceId(msg, PlatformServiceConstant.SERVICE_ID);
        bus.send(msg, new CloudBusCallBack(completion) {
            @Override
            public void run(MessageReply reply) {
                if (!reply.isSuccess()) {
                    completion.fail(reply.getError());
                    return;
                }
                // A local upload answers once its upload URL is ready; the package stays Uploading
                // until the tracker has imported the file or given up on it.
                String packageUuid = ((UploadPlatformServicePackageReply) reply.castReply()).getInventory().getUuid();
                if (!settled(job, packageUuid, completion)) {
                    waitUntilSettled(job, packageUuid, completion);
                }
            }
        });
    }

    private void waitUntilSettled(LongJobVO job, String packageUuid, ReturnValueCompletion<APIEvent> completion) {
        thdf.submitCancelablePeriodicTask(new CancelablePeriodicTask() {
            @Override
            public boolean run() {
                return settled(job, packageUuid, completion);
            }

            @Override
            public TimeUnit getTimeUnit() {
                return TimeUnit.SECONDS;
            }

            @Override
            public long getInterval() {
                return LOCAL_UPLOAD_CHECK_INTERVAL_SECONDS;
            }

            @Override
            public String getName() {
                return String.format("wait-platform-service-package-upload-%s", packageUuid);
            }
        });
    }

    /**
     * True once the package has left Uploading, or is gone; the completion has been told by then.
     */
    private boolean settled(LongJobVO job, String packageUuid, ReturnValueCompletion<APIEvent> completion) {
        PlatformServicePackageVO vo = dbf.findByUuid(packageUuid, PlatformServicePackageVO.class);
        if (vo == null) {
            completion.fail(Platform.operr("platform service package[uuid:%s] was deleted during its upload", packageUuid));
            return true;
        }
        if (PlatformServicePackageStatus.Uploading.toString().equals(vo.getStatus())) {
            return false;
        }
        if (!PlatformServicePackageStatus.Uploaded.toString().equals(vo.getStatus())) {
            completion.fail(Platform.operr("failed to upload platform service package[uuid:%s]: %s", packageUuid, vo.getLastError()));
            return true;
        }
        APIUploadPlatformServicePackageEvent evt = new APIUploadPlatformServicePackageEvent(job.getApiId());
        evt.setInventory(PlatformServicePackageInventory.valueOf(vo));
        completion.success(evt);
        return true;
    }

    @Override
    public void clean(LongJobVO job, NoErrorCompletion completion) {
        // The package row records the outcome itself, so there is nothing to undo here.
        completion.done();
    }

    @Override
    public Class getAuditType() {
        return PlatformServicePackageVO.class;
    }

    @Override
    public String getAuditResourceUuid() {
        return auditResourceUuid;
    }
}
