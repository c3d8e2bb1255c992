/*
 * Completion for the step that creates the scheduler job. Success attaches the schedule for the
 * stored instance, job and trigger; failure only logs a warning.
 */
package org.fenlario.platformservice;

import org.fenlario.header.core.AsyncBackup;
import org.fenlario.header.core.Completion;
import org.fenlario.header.errorcode.ErrorCode;

class PlatformServiceManager$22$1 extends Completion
{

    PlatformServiceManager$22$1(PlatformServiceManager$22 outer, AsyncBackup asyncBackup, AsyncBackup asyncBackups[], PlatformServiceInstanceVO instance, String jobUuid, String triggerUuid)
    {
        super(asyncBackup, asyncBackups);
        parent = outer;
        this.instance = instance;
        this.jobUuid = jobUuid;
        this.triggerUuid = triggerUuid;
    }

    public void success()
    {
        // Reaches the manager through the outer callback's manager field. No thread-context or
        // backup advice is called here.
        parent.manager.attachZCenterBackupSchedule(instance, jobUuid, triggerUuid);
    }

    public void fail(ErrorCode errorCode)
    {
        // The failure is logged and dropped, and attachZCenterBackupSchedule is not called.
        PlatformServiceManager.logger.warn(String.format("failed to create ZCenter backup scheduler job for instance[uuid:%s]: %s", instance.getUuid(), errorCode.getReadableDetails()));
    }

    final PlatformServiceManager$22 parent;
    private final PlatformServiceInstanceVO instance;
    private final String jobUuid;
    private final String triggerUuid;
}
