/*
 * Runs a scheduled ZCenter backup by submitting it as a long job and reporting the outcome.
 * Creation and update parameters set the local backup directory, falling back to a default;
 * buildRequest packs that directory and the target resource UUID into ZCenterBackupLongJobData,
 * and execute sends it as a SubmitLongJobMsg. A rejected submission goes through
 * ZCenterBackupExecuteCallback, while a finished long job calls onBackupFinished. Both paths call
 * fireEvent to publish a scheduler-executed event and then settle the completion. lastJobIsRunning
 * reports whether a backup long job for the same target is still in a non-final state.
 */
package org.fenlario.platformservice;

import java.util.Map;
import java.util.Optional;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowire;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Configurable;
import org.fenlario.core.Platform;
import org.fenlario.core.cloudbus.EventFacade;
import org.fenlario.core.db.Q;
import org.fenlario.header.core.ReturnValueCompletion;
import org.fenlario.header.longjob.LongJobState;
import org.fenlario.header.longjob.LongJobVO;
import org.fenlario.header.longjob.LongJobVO_;
import org.fenlario.header.longjob.SubmitLongJobMsg;
import org.fenlario.header.message.APIEvent;
import org.fenlario.header.scheduler.CreateSchedulerJobDescMsg;
import org.fenlario.header.scheduler.SchedulerCanonicalEvents;
import org.fenlario.longjob.LongJobManager;
import org.fenlario.scheduler.AbstractSchedulerJob;
import org.fenlario.utils.gson.JSONObjectUtil;

@Configurable(preConstruction = true, autowire = Autowire.BY_TYPE)
public class ZCenterBackupSchedulerJob extends AbstractSchedulerJob<ZCenterBackupLongJobData, APIEvent> {
    private static final String QUEUE_NAME = "zcenter-backup-job";
    public static final String PARAM_LOCAL_BACKUP_DIR = "localBackupDir";

    /**
     * The Spring-injected fields are transient, so they are not serialized and a deserialized job
     * starts with them null; prepare() looks them up again from the component loader.
     */
    @Autowired
    private transient LongJobManager longJobMgr;
    @Autowired
    private transient EventFacade evtf;

    /**
     * Set only by mergeFields, which leaves it non-blank; the no-arg constructor does not call
     * mergeFields.
     */
    private String localBackupDir;

    public ZCenterBackupSchedulerJob() {
    }

    public ZCenterBackupSchedulerJob(CreateSchedulerJobDescMsg msg) {
        super(msg);
        mergeFields(msg.getParameters());
    }

    @Override
    public String getType() {
        return "zcenterBackup";
    }

    @Override
    public String getQueueName() {
        return QUEUE_NAME;
    }

    @Override
    public void updateSchedulerJob(Map<String, String> parameters) {
        super.updateSchedulerJob(parameters);
        mergeFields(parameters);
    }

    @Override
    public boolean lastJobIsRunning() {
        // A job counts as running if any long job has this job name and this target and its state
        // is outside LongJobState.finalStates.
        return Q.New(LongJobVO.class)
                .eq(LongJobVO_.jobName, ZCenterBackupLongJobData.class.getSimpleName())
                .eq(LongJobVO_.targetResourceUuid, getTargetResourceUuid())
                .notIn(LongJobVO_.state, LongJobState.finalStates)
                .isExists();
    }

    @Override
    public ZCenterBackupLongJobData buildRequest() {
        ZCenterBackupLongJobData data = new ZCenterBackupLongJobData();
        data.setInstanceUuid(getTargetResourceUuid());
        data.setLocalBackupDir(localBackupDir);
        return data;
    }

    @Override
    public void execute(ZCenterBackupLongJobData request, ReturnValueCompletion<APIEvent> completion) {
        // prepare() must run before the submit call, because longJobMgr may be null here and evtf
        // is needed by fireEvent on both result paths.
        prepare();

        SubmitLongJobMsg msg = buildMsg(request);
        // The CloudBus callback handles only a failed submission, and the lambda runs when the
        // long job ends, so each outcome reaches the completion through one of these two paths.
        longJobMgr.submitLongJob(msg, new ZCenterBackupExecuteCallback(this, completion), event ->
                onBackupFinished(completion, event));
    }

    private void prepare() {
        if (longJobMgr == null) {
            longJobMgr = Platform.getComponentLoader().getComponent(LongJobManager.class);
        }

        if (evtf == null) {
            evtf = Platform.getComponentLoader().getComponent(EventFacade.class);
        }
    }

    private SubmitLongJobMsg buildMsg(ZCenterBackupLongJobData data) {
        SubmitLongJobMsg msg = new SubmitLongJobMsg();
        // The instance UUID is embedded in the name, so instance "abc" gives "zcenter-backup-abc".
        msg.setName(String.format("zcenter-backup-%s", data.getInstanceUuid()));
        msg.setDescription(String.format("submitted by ZCenter backup scheduler job[uuid:%s]", getUuid()));
        msg.setAccountUuid("36c27e8ff05c4780bf6d2fa65700f22e");
        // The job name and target resource UUID match the filters in lastJobIsRunning, so the job
        // submitted here counts as running until it reaches a final state.
        msg.setJobName(ZCenterBackupLongJobData.class.getSimpleName());
        msg.setJobData(JSONObjectUtil.toJsonString(data));
        msg.setTargetResourceUuid(data.getInstanceUuid());
        return msg;
    }

    private void mergeFields(Map<String, String> parameters) {
        // The value is trimmed and blanks are ignored, so " /data/bk " becomes "/data/bk" while a
        // blank value leaves the field unchanged.
        Optional.ofNullable(parameters)
                .map(it -> it.get(PARAM_LOCAL_BACKUP_DIR))
                .map(String::trim)
                .filter(StringUtils::isNotBlank)
                .ifPresent(it -> localBackupDir = it);
        // Because this check runs after the merge, a missing or blank parameter at creation gives
        // the default directory, while on update the previous value is kept.
        if (StringUtils.isBlank(localBackupDir)) {
            localBackupDir = PlatformServiceConstant.DEFAULT_ZCENTER_BACKUP_LOCAL_DIR;
        }
    }

    final void fireEvent(APIEvent event) {
        SchedulerCanonicalEvents.SchedulerExecutedData data = new SchedulerCanonicalEvents.SchedulerExecutedData();
        data.setTargetResourceUuid(getTargetResourceUuid());
        data.setSchedulerName(getName());
        data.setJobUuid(getUuid());
        // A failed event must carry an error, because its readable details are put into the result
        // message.
        if (event.isSuccess()) {
            data.setResultMessage(successMessage());
        } else {
            data.setError(event.getError());
            data.setResultMessage(String.format("ZCenter backup failed, error: %s", event.getError().getReadableDetails()));
        }

        // The same path is used for success and failure; the two cases differ only in the error
        // and the result message.
        evtf.fire("/scheduler/platform-service/zcenter/backup", data);
    }

    private String successMessage() {
        return "ZCenter backup succeeded";
    }

    private void onBackupFinished(ReturnValueCompletion completion, APIEvent event) {
        // Publishing comes first, so the scheduler event is sent before the completion runs its
        // success or fail handlers.
        fireEvent(event);
        if (event.isSuccess()) {
            completion.success(event);
        } else {
            completion.fail(event.getError());
        }
    }

}
