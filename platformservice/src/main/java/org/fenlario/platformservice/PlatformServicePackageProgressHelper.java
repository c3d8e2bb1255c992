/*
 * Records an operation's error on a package record and, when the record has an active API id,
 * publishes a task-progress event for that API with the stage details.
 */
package org.fenlario.platformservice;

import org.fenlario.core.progress.ActionProgressService;

public class PlatformServicePackageProgressHelper {
    public static void reportPackageProgress(PlatformServicePackageVO vo, PlatformServiceOperationState opState,
                                             String stage, Integer stageIndex, Integer totalStages, Integer progress,
                                             String step, String error) {
        // Set before the API-id check, so the error is recorded even when no progress event is
        // sent.
        vo.setLastError(error);
        if (vo.getActiveApiId() == null) {
            return;
        }

        ActionProgressService.taskProgress()
                .withApiId(vo.getActiveApiId())
                .withContent(step)
                .withCurrentStep(stageIndex == null ? 0 : stageIndex)
                .withTotalStep(totalStages == null ? 0 : totalStages)
                .withOpaque("operationState", opState.toString())
                .withOpaque("stage", stage)
                .withOpaque("progress", progress)
                .report();
    }
}
