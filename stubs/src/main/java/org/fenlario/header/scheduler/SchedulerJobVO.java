// Stands in for the host: a scheduler job, its class and its serialized data.
package org.fenlario.header.scheduler;

import javax.persistence.Column;
import javax.persistence.Entity;

import org.fenlario.header.vo.ResourceVO;

@Entity
public class SchedulerJobVO extends ResourceVO {
    @Column
    private String name;
    @Column
    private String description;
    @Column
    private String targetResourceUuid;
    @Column
    private String jobClassName;
    @Column(length = 65535)
    private String jobData;

    public void setName(String name) {
        this.name = name;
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

    public String getJobClassName() {
        return jobClassName;
    }

    public void setJobClassName(String jobClassName) {
        this.jobClassName = jobClassName;
    }

    public String getJobData() {
        return jobData;
    }

    public void setJobData(String jobData) {
        this.jobData = jobData;
    }
}
