// Stands in for the host: the API call that creates a scheduler trigger.
package org.fenlario.header.scheduler;

import org.fenlario.header.message.APIMessage;

public class APICreateSchedulerTriggerMsg extends APIMessage {
    private String resourceUuid;
    private String name;
    private String description;
    private String schedulerType;
    private Integer schedulerInterval;

    public String getResourceUuid() {
        return resourceUuid;
    }

    public void setResourceUuid(String resourceUuid) {
        this.resourceUuid = resourceUuid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getSchedulerType() {
        return schedulerType;
    }

    public void setSchedulerType(String schedulerType) {
        this.schedulerType = schedulerType;
    }

    public Integer getSchedulerInterval() {
        return schedulerInterval;
    }

    public void setSchedulerInterval(Integer schedulerInterval) {
        this.schedulerInterval = schedulerInterval;
    }
}
