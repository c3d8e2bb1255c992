// Stands in for the host: the event data fired when a scheduler job has run.
package org.fenlario.header.scheduler;

import org.fenlario.header.errorcode.ErrorCode;

public class SchedulerCanonicalEvents {
    public static class SchedulerExecutedData {
        private String targetResourceUuid;
        private String schedulerName;
        private String jobUuid;
        private String resultMessage;
        private ErrorCode error;

        public void setTargetResourceUuid(String targetResourceUuid) {
            this.targetResourceUuid = targetResourceUuid;
        }

        public void setSchedulerName(String schedulerName) {
            this.schedulerName = schedulerName;
        }

        public void setJobUuid(String jobUuid) {
            this.jobUuid = jobUuid;
        }

        public void setResultMessage(String resultMessage) {
            this.resultMessage = resultMessage;
        }

        public void setError(ErrorCode error) {
            this.error = error;
        }
    }
}
