/*
 * An AspectJ around closure that forwards the manager, an APIUndeployPlatformServiceMsg, a
 * ReturnValueCompletion and the JoinPoint to PlatformServiceManager.undeploy_aroundBody38.
 */
package org.fenlario.platformservice;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.fenlario.header.core.ReturnValueCompletion;
import org.fenlario.platformservice.api.APIUndeployPlatformServiceMsg;

public class PlatformServiceManager$AjcClosure39 extends AroundClosure {
    public PlatformServiceManager$AjcClosure39(Object[] _args) {
        super(_args);
    }
    public Object run(Object[] args) {
        Object[] state = getState();
        // The completion is passed on untouched; how and when it is called is left to the body.
        PlatformServiceManager.undeploy_aroundBody38((PlatformServiceManager) state[0], (APIUndeployPlatformServiceMsg) state[1], (ReturnValueCompletion) state[2], (JoinPoint) state[3]);
        return null;
    }
}
