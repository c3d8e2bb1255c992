/*
 * Innermost step of the failure path. Once the single-call advice lets the call through, run casts
 * state slot 0 to the completion and slot 1 to the error code and calls applyFail.
 */
package org.fenlario.platformservice;

import org.aspectj.runtime.internal.AroundClosure;
import org.fenlario.header.errorcode.ErrorCode;

public class UploadPlatformServicePackageChainCompletionAjcClosure5 extends AroundClosure {
    public UploadPlatformServicePackageChainCompletionAjcClosure5(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = super.state;
        UploadPlatformServicePackageChainCompletion.applyFail((UploadPlatformServicePackageChainCompletion) state[0], (ErrorCode) state[1]);
        return null;
    }
}
