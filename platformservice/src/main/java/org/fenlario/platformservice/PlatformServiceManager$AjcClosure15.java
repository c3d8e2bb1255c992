package org.fenlario.platformservice;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.fenlario.header.core.ReturnValueCompletion;
import org.fenlario.platformservice.api.APIDeployPlatformServiceMsg;

/**
 * Around closure for deploy. The state array holds the manager, the call arguments and the
 * JoinPoint last, in the order of the casts below.
 */
public class PlatformServiceManager$AjcClosure15 extends AroundClosure {
    public PlatformServiceManager$AjcClosure15(Object[] _args) {
        super(_args);
    }
    public Object run(Object[] args) {
        Object[] state = (Object[]) getState();
        PlatformServiceManager.deploy_aroundBody14((PlatformServiceManager) state[0], (APIDeployPlatformServiceMsg) state[1], (ReturnValueCompletion) state[2], (JoinPoint) state[3]);
        return null;
    }
}
