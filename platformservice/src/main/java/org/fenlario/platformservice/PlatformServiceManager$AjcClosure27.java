/*
 * Holds the manager, an APIGetPlatformServiceInstancesMsg and its JoinPoint so AspectJ around
 * advice can proceed into PlatformServiceManager.handle_aroundBody26.
 */
package org.fenlario.platformservice;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.fenlario.platformservice.api.APIGetPlatformServiceInstancesMsg;

public class PlatformServiceManager$AjcClosure27 extends AroundClosure {
    public PlatformServiceManager$AjcClosure27(Object[] _args) {
        super(_args);
    }
    /**
     * Returns null once the body finishes; any exception from the body propagates out of run.
     */
    public Object run(Object[] args) {
        Object[] state = getState();
        PlatformServiceManager.handle_aroundBody26((PlatformServiceManager) state[0], (APIGetPlatformServiceInstancesMsg) state[1], (JoinPoint) state[2]);
        return null;
    }
}
