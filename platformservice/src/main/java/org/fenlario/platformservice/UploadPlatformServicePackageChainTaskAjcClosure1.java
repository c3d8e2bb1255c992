/*
 * Innermost step of the task's run path. When the log-safe advice proceeds, run casts state slot 0
 * to the chain task and slot 1 to the sync task chain and calls startUpload.
 */
package org.fenlario.platformservice;

import org.aspectj.runtime.internal.AroundClosure;
import org.fenlario.core.thread.SyncTaskChain;

public class UploadPlatformServicePackageChainTaskAjcClosure1 extends AroundClosure {
    public UploadPlatformServicePackageChainTaskAjcClosure1(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = super.state;
        UploadPlatformServicePackageChainTask.startUpload((UploadPlatformServicePackageChainTask) state[0], (SyncTaskChain) state[1]);
        return null;
    }
}
