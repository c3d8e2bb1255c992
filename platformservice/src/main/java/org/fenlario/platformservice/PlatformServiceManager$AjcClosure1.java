package org.fenlario.platformservice;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.fenlario.platformservice.api.APIUploadPlatformServicePackageMsg;

/**
 * Around closure for the APIUploadPlatformServicePackageMsg handler. The state array holds the
 * manager, the call arguments and the JoinPoint last, in the order of the casts below.
 */
public class PlatformServiceManager$AjcClosure1 extends AroundClosure {
    public PlatformServiceManager$AjcClosure1(Object[] _args) {
        super(_args);
    }
    public Object run(Object[] args) {
        Object[] state = (Object[]) getState();
        PlatformServiceManager.handle_aroundBody0((PlatformServiceManager) state[0], (APIUploadPlatformServicePackageMsg) state[1], (JoinPoint) state[2]);
        return null;
    }
}
