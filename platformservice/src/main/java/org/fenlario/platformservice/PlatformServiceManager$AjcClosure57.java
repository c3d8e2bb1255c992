/*
 * An AspectJ around closure forwarding the manager, an APIDeletePlatformServicePackageMsg and the
 * JoinPoint to PlatformServiceManager.handle_aroundBody56.
 */
package org.fenlario.platformservice;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.fenlario.platformservice.api.APIDeletePlatformServicePackageMsg;

public class PlatformServiceManager$AjcClosure57 extends AroundClosure {
    public PlatformServiceManager$AjcClosure57(Object[] _args) {
        super(_args);
    }
    public Object run(Object[] args) {
        Object[] state = getState();
        // Any exception from the body leaves run uncaught; on a normal return run gives null.
        PlatformServiceManager.handle_aroundBody56((PlatformServiceManager) state[0], (APIDeletePlatformServicePackageMsg) state[1], (JoinPoint) state[2]);
        return null;
    }
}
