/*
 * Lets AspectJ around advice proceed into PlatformServiceManager.uploadPackage_aroundBody6 with
 * the manager, an UploadPlatformServicePackageMsg, a ReturnValueCompletion and the JoinPoint.
 */
package org.fenlario.platformservice;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.fenlario.header.core.ReturnValueCompletion;

public class PlatformServiceManager$AjcClosure7 extends AroundClosure {
    public PlatformServiceManager$AjcClosure7(Object[] _args) {
        super(_args);
    }
    public Object run(Object[] args) {
        Object[] state = getState();
        // Values are read from getState(), the array given at construction; run's own args are
        // unused.
        PlatformServiceManager.uploadPackage_aroundBody6((PlatformServiceManager) state[0], (UploadPlatformServicePackageMsg) state[1], (ReturnValueCompletion) state[2], (JoinPoint) state[3]);
        return null;
    }
}
