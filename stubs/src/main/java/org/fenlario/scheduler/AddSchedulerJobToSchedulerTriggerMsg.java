// Stands in for the host: asks the scheduler to bind a job to a trigger.
package org.fenlario.scheduler;

import org.fenlario.header.message.NeedReplyMessage;

public class AddSchedulerJobToSchedulerTriggerMsg extends NeedReplyMessage {
    private String schedulerJobUuid;
    private String schedulerTriggerUuid;

    public String getSchedulerJobUuid() {
        return schedulerJobUuid;
    }

    public void setSchedulerJobUuid(String schedulerJobUuid) {
        this.schedulerJobUuid = schedulerJobUuid;
    }

    public String getSchedulerTriggerUuid() {
        return schedulerTriggerUuid;
    }

    public void setSchedulerTriggerUuid(String schedulerTriggerUuid) {
        this.schedulerTriggerUuid = schedulerTriggerUuid;
    }
}
