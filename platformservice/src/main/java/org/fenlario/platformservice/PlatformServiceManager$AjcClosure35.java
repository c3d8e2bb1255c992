/*
 * An AspectJ around closure that calls
 * PlatformServiceManager.completeHealthCheckFailure_aroundBody34 with the manager, a String, an
 * ErrorCode, a ReturnValueCompletion and the JoinPoint from its state.
 */
package org.fenlario.platformservice;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.fenlario.header.core.ReturnValueCompletion;
import org.fenlario.header.errorcode.ErrorCode;

public class PlatformServiceManager$AjcClosure35 extends AroundClosure {
    public PlatformServiceManager$AjcClosure35(Object[] _args) {
        super(_args);
    }
    public Object run(Object[] args) {
        Object[] state = getState();
        // run ignores its own args; null slots cast without error and reach the body as null.
        PlatformServiceManager.completeHealthCheckFailure_aroundBody34((PlatformServiceManager) state[0], (String) state[1], (ErrorCode) state[2], (ReturnValueCompletion) state[3], (JoinPoint) state[4]);
        return null;
    }
}
