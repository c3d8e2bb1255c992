// Stands in for the host: the scheduler service; its rows are the state, Quartz fires the bound jobs.
package org.fenlario.scheduler;

import java.text.ParseException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.persistence.metamodel.SingularAttribute;

import org.fenlario.core.Platform;
import org.fenlario.core.cloudbus.CloudBus;
import org.fenlario.core.db.DatabaseFacade;
import org.fenlario.core.db.Q;
import org.fenlario.header.AbstractService;
import org.fenlario.header.errorcode.ErrorCode;
import org.fenlario.header.message.Message;
import org.fenlario.header.message.MessageReply;
import org.fenlario.header.scheduler.SchedulerConstant;
import org.fenlario.header.scheduler.SchedulerJobSchedulerTriggerRefVO;
import org.fenlario.header.scheduler.SchedulerJobSchedulerTriggerRefVO_;
import org.fenlario.header.scheduler.SchedulerJobVO;
import org.fenlario.header.scheduler.SchedulerTriggerVO;
import org.fenlario.utils.Utils;
import org.fenlario.utils.gson.JSONObjectUtil;
import org.fenlario.utils.logging.CLogger;
import org.quartz.CronExpression;
import org.quartz.CronScheduleBuilder;
import org.quartz.Job;
import org.quartz.JobBuilder;
import org.quartz.JobKey;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.Trigger;
import org.quartz.TriggerBuilder;
import org.quartz.impl.StdSchedulerFactory;
import org.springframework.beans.factory.annotation.Autowired;

public class SchedulerFacade extends AbstractService {
    private static final CLogger logger = Utils.getLogger(SchedulerFacade.class);

    @Autowired
    private CloudBus bus;
    @Autowired
    private DatabaseFacade dbf;
    @Autowired
    private List<SchedulerJobFactory> factories;
    private Scheduler quartz;

    // Quartz keeps nothing of its own (RAMJobStore); every bound job is scheduled again from the rows.
    @Override
    public boolean start() {
        try {
            quartz = new StdSchedulerFactory().getScheduler();
            // Each firing runs the stored job named by the Quartz job's key.
            quartz.setJobFactory((bundle, s) -> ctx -> fire(ctx.getJobDetail().getKey().getName()));
            quartz.start();
        } catch (SchedulerException e) {
            throw new IllegalStateException(e);
        }
        Q.New(SchedulerJobSchedulerTriggerRefVO.class).select(SchedulerJobSchedulerTriggerRefVO_.schedulerJobUuid)
                .listValues().stream().distinct().forEach(uuid -> reschedule((String) uuid));
        return true;
    }

    @Override
    public boolean stop() {
        try {
            quartz.shutdown();
        } catch (SchedulerException e) {
            logger.warn("failed to stop the scheduler", e);
        }
        return true;
    }

    @Override
    public String getId() {
        return bus.makeLocalServiceId(SchedulerConstant.SERVICE_ID);
    }

    @Override
    public void handleMessage(Message msg) {
        MessageReply reply = new MessageReply();
        if (msg instanceof CreateSchedulerJobMsg) {
            reply.setError(createJob((CreateSchedulerJobMsg) msg));
        } else if (msg instanceof CreateSchedulerTriggerMsg) {
            reply.setError(createTrigger((CreateSchedulerTriggerMsg) msg));
        } else if (msg instanceof AddSchedulerJobToSchedulerTriggerMsg) {
            reply.setError(bind((AddSchedulerJobToSchedulerTriggerMsg) msg));
        } else if (msg instanceof DeleteSchedulerJobMsg) {
            String uuid = ((DeleteSchedulerJobMsg) msg).getUuid();
            removeRefs(refs(SchedulerJobSchedulerTriggerRefVO_.schedulerJobUuid, uuid));
            dbf.removeByPrimaryKey(uuid, SchedulerJobVO.class);
            reschedule(uuid);
        } else if (msg instanceof DeleteSchedulerTriggerMsg) {
            String uuid = ((DeleteSchedulerTriggerMsg) msg).getUuid();
            List<SchedulerJobSchedulerTriggerRefVO> bound = refs(SchedulerJobSchedulerTriggerRefVO_.schedulerTriggerUuid, uuid);
            removeRefs(bound);
            dbf.removeByPrimaryKey(uuid, SchedulerTriggerVO.class);
            bound.forEach(ref -> reschedule(ref.getSchedulerJobUuid()));
        } else {
            bus.dealWithUnknownMessage(msg);
            return;
        }
        bus.reply(msg, reply);
    }

    private ErrorCode createJob(CreateSchedulerJobMsg msg) {
        SchedulerJobFactory factory = factories.stream().filter(f -> f.getJobType().equals(msg.getType())).findFirst().orElse(null);
        if (factory == null) {
            return Platform.operr("no scheduler job factory for type[%s]", msg.getType());
        }
        SchedulerJobVO vo = new SchedulerJobVO();
        vo.setUuid(msg.getUuid() != null ? msg.getUuid() : Platform.getUuid());
        msg.setUuid(vo.getUuid());
        vo.setName(msg.getName());
        vo.setDescription(msg.getDescription());
        vo.setTargetResourceUuid(msg.getTargetResourceUuid());
        vo.setJobClassName(factory.getJobClassName());
        vo.setJobData(JSONObjectUtil.toJsonString(factory.createSchedulerJob(msg)));
        dbf.persist(vo);
        return null;
    }

    // Only cron triggers are asked for; the expression is checked before the row is kept.
    private ErrorCode createTrigger(CreateSchedulerTriggerMsg msg) {
        try {
            CronExpression.validateExpression(msg.getCron());
        } catch (ParseException e) {
            return Platform.argerr("invalid cron[%s]: %s", msg.getCron(), e.getMessage());
        }
        SchedulerTriggerVO vo = new SchedulerTriggerVO();
        vo.setUuid(msg.getUuid() != null ? msg.getUuid() : Platform.getUuid());
        vo.setName(msg.getName());
        vo.setDescription(msg.getDescription());
        vo.setSchedulerType(msg.getSchedulerType());
        vo.setCron(msg.getCron());
        vo.setRepeatCount(msg.getRepeatCount());
        dbf.persist(vo);
        return null;
    }

    private ErrorCode bind(AddSchedulerJobToSchedulerTriggerMsg msg) {
        if (!dbf.isExist(msg.getSchedulerJobUuid(), SchedulerJobVO.class)
                || !dbf.isExist(msg.getSchedulerTriggerUuid(), SchedulerTriggerVO.class)) {
            return Platform.operr("scheduler job[uuid:%s] or trigger[uuid:%s] not found",
                    msg.getSchedulerJobUuid(), msg.getSchedulerTriggerUuid());
        }
        SchedulerJobSchedulerTriggerRefVO ref = new SchedulerJobSchedulerTriggerRefVO();
        ref.setUuid(Platform.getUuid());
        ref.setSchedulerJobUuid(msg.getSchedulerJobUuid());
        ref.setSchedulerTriggerUuid(msg.getSchedulerTriggerUuid());
        dbf.persist(ref);
        reschedule(msg.getSchedulerJobUuid());
        return null;
    }

    // The rows are already updated by the caller; the named jobs, and the jobs bound to the named
    // triggers, are scheduled again as the rows now say (or dropped when gone).
    public void handleJobUpdated(List<String> jobUuids, List<String> triggerUuids, boolean removed) {
        Set<String> jobs = new HashSet<>(jobUuids);
        triggerUuids.forEach(t -> refs(SchedulerJobSchedulerTriggerRefVO_.schedulerTriggerUuid, t)
                .forEach(ref -> jobs.add(ref.getSchedulerJobUuid())));
        jobs.forEach(this::reschedule);
    }

    private List<SchedulerJobSchedulerTriggerRefVO> refs(SingularAttribute<?, ?> attr, String uuid) {
        return Q.New(SchedulerJobSchedulerTriggerRefVO.class).eq(attr, uuid).list();
    }

    private void removeRefs(List<SchedulerJobSchedulerTriggerRefVO> refs) {
        refs.forEach(ref -> dbf.removeByPrimaryKey(ref.getUuid(), SchedulerJobSchedulerTriggerRefVO.class));
    }

    // A Quartz job per stored job, with one cron trigger per bound trigger row.
    private void reschedule(String jobUuid) {
        try {
            quartz.deleteJob(JobKey.jobKey(jobUuid));
            if (!dbf.isExist(jobUuid, SchedulerJobVO.class)) {
                return;
            }
            Set<Trigger> triggers = new HashSet<>();
            for (SchedulerJobSchedulerTriggerRefVO ref : refs(SchedulerJobSchedulerTriggerRefVO_.schedulerJobUuid, jobUuid)) {
                SchedulerTriggerVO t = dbf.findByUuid(ref.getSchedulerTriggerUuid(), SchedulerTriggerVO.class);
                if (t != null) {
                    triggers.add(TriggerBuilder.newTrigger().withIdentity(t.getUuid(), jobUuid).forJob(jobUuid)
                            .withSchedule(CronScheduleBuilder.cronSchedule(t.getCron())).build());
                }
            }
            if (!triggers.isEmpty()) {
                quartz.scheduleJob(JobBuilder.newJob(Job.class).withIdentity(jobUuid).build(), triggers, true);
            }
        } catch (SchedulerException | RuntimeException e) {
            logger.warn(String.format("failed to schedule job[uuid:%s]", jobUuid), e);
        }
    }

    // Each firing reads the job row again, so a job updated in place runs with its new data.
    private void fire(String jobUuid) {
        SchedulerJobVO vo = dbf.findByUuid(jobUuid, SchedulerJobVO.class);
        if (vo == null) {
            return;
        }
        try {
            ((SchedulerJob) JSONObjectUtil.toObject(vo.getJobData(), Class.forName(vo.getJobClassName()))).run();
        } catch (ClassNotFoundException | RuntimeException e) {
            logger.warn(String.format("scheduler job[uuid:%s] failed to run", jobUuid), e);
        }
    }
}
