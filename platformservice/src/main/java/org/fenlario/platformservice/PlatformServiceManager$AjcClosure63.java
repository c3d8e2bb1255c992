/*
 * Lets AspectJ around advice proceed into PlatformServiceManager.access$6_aroundBody62 with a
 * stored UploadPlatformServicePackageMsg and ReturnValueCompletion.
 */
package org.fenlario.platformservice;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.fenlario.header.core.ReturnValueCompletion;

public class PlatformServiceManager$AjcClosure63 extends AroundClosure {
    public PlatformServiceManager$AjcClosure63(Object[] _args) {
        super(_args);
    }
    public Object run(Object[] args) {
        Object[] state = getState();
        // Takes the same argument types as the uploadPackage_aroundBody6 closure; only the target
        // body differs.
        PlatformServiceManager.access$6_aroundBody62((PlatformServiceManager) state[0], (UploadPlatformServicePackageMsg) state[1], (ReturnValueCompletion) state[2], (JoinPoint) state[3]);
        return null;
    }
}
