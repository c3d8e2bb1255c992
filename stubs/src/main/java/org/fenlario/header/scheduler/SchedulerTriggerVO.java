// Stands in for the host: a scheduler trigger, simple or cron.
package org.fenlario.header.scheduler;

import javax.persistence.Column;
import javax.persistence.Entity;

import org.fenlario.header.vo.ResourceVO;

@Entity
public class SchedulerTriggerVO extends ResourceVO {
    @Column
    private String name;
    @Column
    private String description;
    @Column
    private String schedulerType;
    @Column
    private Integer repeatCount;
    @Column
    private String cron;

    public void setName(String name) {
        this.name = name;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setSchedulerType(String schedulerType) {
        this.schedulerType = schedulerType;
    }

    public void setRepeatCount(Integer repeatCount) {
        this.repeatCount = repeatCount;
    }

    public String getCron() {
        return cron;
    }

    public void setCron(String cron) {
        this.cron = cron;
    }
}
