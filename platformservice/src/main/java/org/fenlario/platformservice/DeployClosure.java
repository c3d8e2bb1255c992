/*
 * AspectJ around-closure whose run ignores its argument and calls
 * PlatformServiceManager.deploy_aroundBody14 with the manager, deploy message, completion and join
 * point captured at construction, then returns null.
 */
package org.fenlario.platformservice;

import org.aspectj.runtime.internal.AroundClosure;

public class DeployClosure extends AroundClosure {

    public DeployClosure(Object[] args){
        super(args);
    }

    public Object run(Object[] args) {
        // Slots 0 to 3 must hold those four values in this order, or the casts throw
        // ClassCastException.
        Object[] state = super.state;
        PlatformServiceManager.deploy_aroundBody14(((org.fenlario.platformservice.PlatformServiceManager)state[0]),
                ((org.fenlario.platformservice.api.APIDeployPlatformServiceMsg)state[1]),
                ((org.fenlario.header.core.ReturnValueCompletion)state[2]),
                ((org.aspectj.lang.JoinPoint)state[3])
        );
        return null;
    }

}
