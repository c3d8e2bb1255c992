// Stands in for the host: the scheduler service's name.
package org.fenlario.header.scheduler;

public interface SchedulerConstant {
    String SERVICE_ID = "scheduler";
}
