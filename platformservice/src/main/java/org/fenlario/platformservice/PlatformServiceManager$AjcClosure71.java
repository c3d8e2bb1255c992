/*
 * An AspectJ around closure that forwards six stored values to
 * PlatformServiceManager.access$19_aroundBody70, in the same order that
 * markDeployFailedAndCleanup_aroundBody22 takes.
 */
package org.fenlario.platformservice;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.fenlario.header.core.ReturnValueCompletion;
import org.fenlario.header.errorcode.ErrorCode;

public class PlatformServiceManager$AjcClosure71 extends AroundClosure {
    public PlatformServiceManager$AjcClosure71(Object[] _args) {
        super(_args);
    }
    public Object run(Object[] args) {
        Object[] state = getState();
        // Slots 1 and 2 are both String, so only the caller's ordering keeps them apart; the
        // ErrorCode must sit at index 3.
        PlatformServiceManager.access$19_aroundBody70((PlatformServiceManager) state[0], (String) state[1], (String) state[2], (ErrorCode) state[3], (ReturnValueCompletion) state[4], (JoinPoint) state[5]);
        return null;
    }
}
