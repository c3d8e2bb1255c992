// Stands in for the host: the base of a scheduler job that builds a request and runs it at each firing.
package org.fenlario.scheduler;

import java.util.Map;

import org.fenlario.header.core.ReturnValueCompletion;
import org.fenlario.header.errorcode.ErrorCode;
import org.fenlario.header.scheduler.CreateSchedulerJobDescMsg;
import org.fenlario.utils.Utils;
import org.fenlario.utils.logging.CLogger;

public abstract class AbstractSchedulerJob<T, R> implements SchedulerJob {
    private static final CLogger logger = Utils.getLogger(AbstractSchedulerJob.class);

    private String uuid;
    private String name;
    private String targetResourceUuid;

    public AbstractSchedulerJob() {
    }

    public AbstractSchedulerJob(CreateSchedulerJobDescMsg msg) {
        uuid = msg.getUuid();
        name = msg.getName();
        targetResourceUuid = msg.getTargetResourceUuid();
    }

    public abstract T buildRequest();

    public abstract void execute(T request, ReturnValueCompletion<R> completion);

    public String getQueueName() {
        return getType();
    }

    // The base job keeps no parameters of its own; subclasses take what they need.
    public void updateSchedulerJob(Map<String, String> parameters) {
    }

    public boolean lastJobIsRunning() {
        return false;
    }

    @Override
    public void run() {
        if (lastJobIsRunning()) {
            logger.info(String.format("skip scheduler job[uuid:%s], its last run has not finished", uuid));
            return;
        }
        execute(buildRequest(), new ReturnValueCompletion<R>(null) {
            @Override
            public void success(R returnValue) {
                logger.info(String.format("scheduler job[uuid:%s] done", uuid));
            }

            @Override
            public void fail(ErrorCode errorCode) {
                logger.warn(String.format("scheduler job[uuid:%s] failed: %s", uuid, errorCode));
            }
        });
    }

    @Override
    public String getUuid() {
        return uuid;
    }

    public String getName() {
        return name;
    }

    public String getTargetResourceUuid() {
        return targetResourceUuid;
    }
}
