package org.fenlario.platformservice;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.fenlario.platformservice.api.APIDeployPlatformServiceMsg;

/**
 * Around closure for the APIDeployPlatformServiceMsg handler. The state array holds the manager,
 * the call arguments and the JoinPoint last, in the order of the casts below.
 */
public class PlatformServiceManager$AjcClosure13 extends AroundClosure {
    public PlatformServiceManager$AjcClosure13(Object[] _args) {
        super(_args);
    }
    public Object run(Object[] args) {
        Object[] state = (Object[]) getState();
        PlatformServiceManager.handle_aroundBody12((PlatformServiceManager) state[0], (APIDeployPlatformServiceMsg) state[1], (JoinPoint) state[2]);
        return null;
    }
}
