// Stands in for the host: what a scheduler job is made from.
package org.fenlario.header.scheduler;

import java.util.Map;

public interface CreateSchedulerJobDescMsg {
    String getUuid();

    String getName();

    String getDescription();

    String getTargetResourceUuid();

    String getType();

    Map<String, String> getParameters();
}
