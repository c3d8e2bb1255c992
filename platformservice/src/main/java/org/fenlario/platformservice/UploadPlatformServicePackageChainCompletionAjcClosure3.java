/*
 * Carries the completion's success body into the async backup advice. run casts state slot 0 to
 * the completion and slot 1 to the inventory, then calls completeSuccess.
 */
package org.fenlario.platformservice;

import org.aspectj.runtime.internal.AroundClosure;
import org.fenlario.platformservice.api.PlatformServicePackageInventory;

public class UploadPlatformServicePackageChainCompletionAjcClosure3 extends AroundClosure {
    public UploadPlatformServicePackageChainCompletionAjcClosure3(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = super.state;
        UploadPlatformServicePackageChainCompletion.completeSuccess((UploadPlatformServicePackageChainCompletion) state[0], (PlatformServicePackageInventory) state[1]);
        return null;
    }
}
