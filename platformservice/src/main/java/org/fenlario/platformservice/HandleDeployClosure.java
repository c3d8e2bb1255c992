/*
 * Around-closure whose run ignores its argument and calls
 * PlatformServiceManager.handle_aroundBody12 with the manager, deploy message and join point from
 * slots 0 to 2 of the captured state, then returns null.
 */
package org.fenlario.platformservice;

import org.aspectj.runtime.internal.AroundClosure;

public class HandleDeployClosure extends AroundClosure {
    public HandleDeployClosure(Object[] args){
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = super.state;
        PlatformServiceManager.handle_aroundBody12(((org.fenlario.platformservice.PlatformServiceManager)state[0]),
                ((org.fenlario.platformservice.api.APIDeployPlatformServiceMsg)state[1]),
                ((org.aspectj.lang.JoinPoint)state[2])
        );
        return null;
    }
}
