// Stands in for the host: a job the scheduler runs at each firing of its trigger.
package org.fenlario.scheduler;

public interface SchedulerJob {
    String getUuid();

    String getType();

    void run();
}
