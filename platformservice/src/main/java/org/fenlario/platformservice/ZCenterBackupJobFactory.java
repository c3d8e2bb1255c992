/*
 * Scheduler job factory for the zcenterBackup job type: each creation message becomes a new
 * ZCenterBackupSchedulerJob, and the factory also reports that class's name alongside the type.
 */
package org.fenlario.platformservice;

import org.fenlario.header.scheduler.CreateSchedulerJobDescMsg;
import org.fenlario.scheduler.SchedulerJob;
import org.fenlario.scheduler.SchedulerJobFactory;

/**
 * Factory to create schedule job of zcenter backup type
 */
public class ZCenterBackupJobFactory implements SchedulerJobFactory {
    @Override
    public SchedulerJob createSchedulerJob(CreateSchedulerJobDescMsg msg) {
        return new ZCenterBackupSchedulerJob(msg);
    }

    @Override
    public String getJobType() {
        // This string pairs jobs with this factory, so changing it would leave existing jobs of
        // this type without a match.
        return "zcenterBackup";
    }

    @Override
    public String getJobClassName() {
        // Must name the class that createSchedulerJob instantiates, so both sides describe the
        // same job.
        return ZCenterBackupSchedulerJob.class.getName();
    }
}
