/*
 * An AspectJ around closure that forwards the manager, an APIDeployPlatformServiceMsg, a
 * ReturnValueCompletion and the JoinPoint to PlatformServiceManager.access$13_aroundBody64.
 */
package org.fenlario.platformservice;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.fenlario.header.core.ReturnValueCompletion;
import org.fenlario.platformservice.api.APIDeployPlatformServiceMsg;

public class PlatformServiceManager$AjcClosure65 extends AroundClosure {
    public PlatformServiceManager$AjcClosure65(Object[] _args) {
        super(_args);
    }
    public Object run(Object[] args) {
        Object[] state = getState();
        // The closure does not read the completion; it is handed on for the body to use, and run
        // itself returns null.
        PlatformServiceManager.access$13_aroundBody64((PlatformServiceManager) state[0], (APIDeployPlatformServiceMsg) state[1], (ReturnValueCompletion) state[2], (JoinPoint) state[3]);
        return null;
    }
}
