/*
 * An AspectJ around closure that, on run, calls PlatformServiceManager.handle_aroundBody28 with
 * the stored manager, APICheckPlatformServiceHealthMsg and JoinPoint.
 */
package org.fenlario.platformservice;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.fenlario.platformservice.api.APICheckPlatformServiceHealthMsg;

public class PlatformServiceManager$AjcClosure29 extends AroundClosure {
    public PlatformServiceManager$AjcClosure29(Object[] _args) {
        super(_args);
    }
    public Object run(Object[] args) {
        Object[] state = getState();
        // Index 0 must hold the manager instance, since the body is static and takes it as its
        // first argument.
        PlatformServiceManager.handle_aroundBody28((PlatformServiceManager) state[0], (APICheckPlatformServiceHealthMsg) state[1], (JoinPoint) state[2]);
        return null;
    }
}
