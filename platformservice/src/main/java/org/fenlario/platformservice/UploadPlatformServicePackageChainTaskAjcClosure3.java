/*
 * Carries the task's run body into the async backup advice. run casts state slot 0 to the chain
 * task and slot 1 to the chain, then calls runWithLogSafe.
 */
package org.fenlario.platformservice;

import org.aspectj.runtime.internal.AroundClosure;
import org.fenlario.core.thread.SyncTaskChain;

public class UploadPlatformServicePackageChainTaskAjcClosure3 extends AroundClosure {
    public UploadPlatformServicePackageChainTaskAjcClosure3(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = super.state;
        UploadPlatformServicePackageChainTask.runWithLogSafe((UploadPlatformServicePackageChainTask) state[0], (SyncTaskChain) state[1]);
        return null;
    }
}
