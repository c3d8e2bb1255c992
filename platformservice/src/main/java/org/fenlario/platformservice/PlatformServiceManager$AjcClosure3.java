/*
 * Lets AspectJ around advice proceed into PlatformServiceManager.handle_aroundBody2, using the
 * manager, UploadPlatformServicePackageMsg and JoinPoint kept in state.
 */
package org.fenlario.platformservice;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class PlatformServiceManager$AjcClosure3 extends AroundClosure {
    public PlatformServiceManager$AjcClosure3(Object[] _args) {
        super(_args);
    }
    public Object run(Object[] args) {
        // Values come from the constructor's array, not from the args passed to run.
        Object[] state = getState();
        PlatformServiceManager.handle_aroundBody2((PlatformServiceManager) state[0], (UploadPlatformServicePackageMsg) state[1], (JoinPoint) state[2]);
        return null;
    }
}
