/*
 * An AspectJ around closure that forwards the manager, an APIQueryPlatformServicePackageMsg and
 * the JoinPoint to PlatformServiceManager.handle_aroundBody4.
 */
package org.fenlario.platformservice;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.fenlario.platformservice.api.APIQueryPlatformServicePackageMsg;

public class PlatformServiceManager$AjcClosure5 extends AroundClosure {
    public PlatformServiceManager$AjcClosure5(Object[] _args) {
        super(_args);
    }
    public Object run(Object[] args) {
        Object[] state = getState();
        // The body is static, so the manager instance travels in slot 0 as an ordinary argument.
        PlatformServiceManager.handle_aroundBody4((PlatformServiceManager) state[0], (APIQueryPlatformServicePackageMsg) state[1], (JoinPoint) state[2]);
        return null;
    }
}
