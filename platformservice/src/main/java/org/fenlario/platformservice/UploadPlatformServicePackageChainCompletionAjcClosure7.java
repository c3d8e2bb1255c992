/*
 * Carries the completion's fail body into the async backup advice. run casts state slot 0 to the
 * completion and slot 1 to the error code, then calls completeFail.
 */
package org.fenlario.platformservice;

import org.aspectj.runtime.internal.AroundClosure;
import org.fenlario.header.errorcode.ErrorCode;

public class UploadPlatformServicePackageChainCompletionAjcClosure7 extends AroundClosure {
    public UploadPlatformServicePackageChainCompletionAjcClosure7(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = super.state;
        UploadPlatformServicePackageChainCompletion.completeFail((UploadPlatformServicePackageChainCompletion) state[0], (ErrorCode) state[1]);
        return null;
    }
}
