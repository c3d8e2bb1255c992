// Stands in for the host: asks the scheduler to create a job of a type.
package org.fenlario.scheduler;

import java.util.Map;
import org.fenlario.header.message.NeedReplyMessage;
import org.fenlario.header.scheduler.CreateSchedulerJobDescMsg;

public class CreateSchedulerJobMsg extends NeedReplyMessage implements CreateSchedulerJobDescMsg {
    private String uuid;
    private String name;
    private String description;
    private String targetResourceUuid;
    private String type;
    private Map<String, String> parameters;
    private String accountUuid;

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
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

    public String getTargetResourceUuid() {
        return targetResourceUuid;
    }

    public void setTargetResourceUuid(String targetResourceUuid) {
        this.targetResourceUuid = targetResourceUuid;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Map<String, String> getParameters() {
        return parameters;
    }

    public void setParameters(Map<String, String> parameters) {
        this.parameters = parameters;
    }

    public void setAccountUuid(String accountUuid) {
        this.accountUuid = accountUuid;
    }
}
