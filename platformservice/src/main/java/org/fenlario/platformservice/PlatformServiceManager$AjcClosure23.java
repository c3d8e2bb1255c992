/*
 * Wraps a call to PlatformServiceManager.markDeployFailedAndCleanup_aroundBody22 as an AspectJ
 * around closure, so advice can proceed with six values held in state.
 */
package org.fenlario.platformservice;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.fenlario.header.core.ReturnValueCompletion;
import org.fenlario.header.errorcode.ErrorCode;

public class PlatformServiceManager$AjcClosure23 extends AroundClosure {
    public PlatformServiceManager$AjcClosure23(Object[] _args) {
        super(_args);
    }
    /**
     * The args parameter goes unused; every value is read from getState(), the array given to the
     * constructor.
     */
    public Object run(Object[] args) {
        Object[] state = getState();
        PlatformServiceManager.markDeployFailedAndCleanup_aroundBody22((PlatformServiceManager) state[0], (String) state[1], (String) state[2], (ErrorCode) state[3], (ReturnValueCompletion) state[4], (JoinPoint) state[5]);
        return null;
    }
}
