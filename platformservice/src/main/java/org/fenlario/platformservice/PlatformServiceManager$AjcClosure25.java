/*
 * An AspectJ around closure whose run forwards six stored values to
 * PlatformServiceManager.cleanupFailedDeploymentVm_aroundBody24.
 */
package org.fenlario.platformservice;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.fenlario.header.core.ReturnValueCompletion;
import org.fenlario.header.errorcode.ErrorCode;

public class PlatformServiceManager$AjcClosure25 extends AroundClosure {
    public PlatformServiceManager$AjcClosure25(Object[] _args) {
        super(_args);
    }
    public Object run(Object[] args) {
        Object[] state = getState();
        // Order matters: manager, two Strings, ErrorCode, ReturnValueCompletion, then JoinPoint; a
        // slot of the wrong type throws ClassCastException before the body starts.
        PlatformServiceManager.cleanupFailedDeploymentVm_aroundBody24((PlatformServiceManager) state[0], (String) state[1], (String) state[2], (ErrorCode) state[3], (ReturnValueCompletion) state[4], (JoinPoint) state[5]);
        return null;
    }
}
