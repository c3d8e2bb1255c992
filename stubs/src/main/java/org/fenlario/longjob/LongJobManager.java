// Stands in for the host: records long jobs, runs the LongJob named by each, keeps its state and result.
package org.fenlario.longjob;

import java.sql.Timestamp;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import org.fenlario.core.Platform;
import org.fenlario.core.cloudbus.CloudBusCallBack;
import org.fenlario.core.db.DatabaseFacade;
import org.fenlario.core.db.Q;
import org.fenlario.core.db.SQL;
import org.fenlario.core.thread.Task;
import org.fenlario.core.thread.ThreadFacade;
import org.fenlario.header.Component;
import org.fenlario.header.core.ReturnValueCompletion;
import org.fenlario.header.errorcode.ErrorCode;
import org.fenlario.header.errorcode.OperationFailureException;
import org.fenlario.header.longjob.LongJob;
import org.fenlario.header.longjob.LongJobFor;
import org.fenlario.header.longjob.LongJobState;
import org.fenlario.header.longjob.LongJobVO;
import org.fenlario.header.longjob.LongJobVO_;
import org.fenlario.header.longjob.SubmitLongJobMsg;
import org.fenlario.header.longjob.SubmitLongJobReply;
import org.fenlario.header.message.APIEvent;
import org.fenlario.header.vo.ResourceVO_;
import org.fenlario.management.Scan;
import org.fenlario.utils.gson.JSONObjectUtil;
import org.springframework.beans.factory.annotation.Autowired;

public class LongJobManager implements Component {
    @Autowired
    private DatabaseFacade dbf;
    @Autowired
    private ThreadFacade thdf;
    private final Map<String, Class<?>> jobs = new HashMap<>();

    // Finds the jobs, and fails the ones a stop cut off, since nothing runs them any more.
    @Override
    public boolean start() {
        for (Class<?> c : Scan.annotated(LongJobFor.class)) {
            jobs.put(c.getAnnotation(LongJobFor.class).value().getSimpleName(), c);
        }
        List<LongJobVO> cut = Q.New(LongJobVO.class).notIn(LongJobVO_.state, LongJobState.finalStates).list();
        for (LongJobVO vo : cut) {
            finish(vo, LongJobState.Failed, Platform.operr("long job[uuid:%s] interrupted by management node restart", vo.getUuid()));
        }
        return true;
    }

    @Override
    public boolean stop() {
        return true;
    }

    private LongJobVO record(SubmitLongJobMsg msg) {
        if (!jobs.containsKey(msg.getJobName())) {
            throw Platform.operr("no long job for job name[%s]", msg.getJobName()).toException();
        }
        LongJobVO vo = new LongJobVO();
        vo.setUuid(Platform.getUuid());
        vo.setName(msg.getName());
        vo.setDescription(msg.getDescription());
        vo.setApiId(msg.getId());
        vo.setJobName(msg.getJobName());
        vo.setJobData(msg.getJobData());
        vo.setTargetResourceUuid(msg.getTargetResourceUuid());
        vo.setState(LongJobState.Waiting);
        vo.setCreateDate(new Timestamp(System.currentTimeMillis()));
        vo.setLastOpDate(vo.getCreateDate());
        return dbf.persistAndRefresh(vo);
    }

    // The callback gets the recorded job at once; jobDone gets the job's event when it ends.
    public void submitLongJob(SubmitLongJobMsg msg, CloudBusCallBack callback, Consumer<APIEvent> jobDone) {
        SubmitLongJobReply reply = new SubmitLongJobReply();
        LongJobVO vo;
        try {
            vo = record(msg);
        } catch (RuntimeException e) {
            reply.setError(Platform.operr("%s", e.getMessage()));
            callback.run(reply);
            return;
        }
        reply.setInventory(vo.toInventory());
        callback.run(reply);
        run(vo, jobDone);
    }

    private void run(LongJobVO vo, Consumer<APIEvent> jobDone) {
        LongJob job;
        try {
            job = (LongJob) jobs.get(vo.getJobName()).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            ErrorCode err = Platform.operr("cannot create long job[%s]: %s", vo.getJobName(), e);
            finish(vo, LongJobState.Failed, err);
            jobDone.accept(failed(vo, err));
            return;
        }
        SQL.New(LongJobVO.class).eq(ResourceVO_.uuid, vo.getUuid()).set(LongJobVO_.state, LongJobState.Running).update();
        ReturnValueCompletion<APIEvent> completion = new ReturnValueCompletion<APIEvent>(null) {
            @Override
            public void success(APIEvent evt) {
                if (markDone()) {
                    finish(vo, LongJobState.Succeeded, evt);
                    jobDone.accept(evt);
                }
            }

            @Override
            public void fail(ErrorCode errorCode) {
                if (markDone()) {
                    finish(vo, LongJobState.Failed, errorCode);
                    jobDone.accept(failed(vo, errorCode));
                }
            }
        };
        // The job runs on the pool, so the caller has its answer first; what it throws fails it.
        thdf.submit(new Task<Void>() {
            @Override
            public Void call() {
                try {
                    job.start(dbf.reload(vo), completion);
                } catch (OperationFailureException e) {
                    completion.fail(e.getErrorCode());
                } catch (RuntimeException e) {
                    completion.fail(Platform.operr("long job[%s] failed: %s", vo.getJobName(), e));
                }
                return null;
            }

            @Override
            public String getName() {
                return String.format("long-job-%s", vo.getUuid());
            }
        });
    }

    private static APIEvent failed(LongJobVO vo, ErrorCode err) {
        APIEvent evt = new APIEvent(vo.getApiId());
        evt.setError(err);
        return evt;
    }

    // A result the job recorded itself stays; otherwise its event or error is the result.
    private void finish(LongJobVO vo, LongJobState state, Object result) {
        LongJobVO cur = dbf.reload(vo);
        cur.setState(state);
        if (cur.getJobResult() == null && result != null) {
            cur.setJobResult(JSONObjectUtil.toJsonString(result));
        }
        cur.setLastOpDate(new Timestamp(System.currentTimeMillis()));
        dbf.update(cur);
    }
}
