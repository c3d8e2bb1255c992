/*
 * An AspectJ around closure that proceeds into PlatformServiceManager.handle_aroundBody60 for an
 * APIGetPlatformServiceVmInstancesMsg.
 */
package org.fenlario.platformservice;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.fenlario.platformservice.api.APIGetPlatformServiceVmInstancesMsg;

public class PlatformServiceManager$AjcClosure61 extends AroundClosure {
    public PlatformServiceManager$AjcClosure61(Object[] _args) {
        super(_args);
    }
    public Object run(Object[] args) {
        Object[] state = getState();
        // Slot 0 is the manager, slot 1 the message, slot 2 the JoinPoint; a null message casts
        // fine and is passed on as null.
        PlatformServiceManager.handle_aroundBody60((PlatformServiceManager) state[0], (APIGetPlatformServiceVmInstancesMsg) state[1], (JoinPoint) state[2]);
        return null;
    }
}
