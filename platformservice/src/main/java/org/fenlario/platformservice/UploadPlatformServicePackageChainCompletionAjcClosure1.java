package org.fenlario.platformservice;

import org.aspectj.runtime.internal.AroundClosure;
import org.fenlario.platformservice.api.PlatformServicePackageInventory;

public class UploadPlatformServicePackageChainCompletionAjcClosure1 extends AroundClosure {
    public UploadPlatformServicePackageChainCompletionAjcClosure1(Object[] args) {
        super(args);
    }

    /**
     * Called inside the single-call guard. Runs applySuccess with the completion from state
     * slot 0 and the inventory from state slot 1.
     */
    public Object run(Object[] args) {
        Object[] state = super.state;
        UploadPlatformServicePackageChainCompletion.applySuccess((UploadPlatformServicePackageChainCompletion) state[0], (PlatformServicePackageInventory) state[1]);
        return null;
    }
}
