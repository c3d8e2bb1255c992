/*
 * Gives AspectJ around advice a way to proceed into PlatformServiceManager.handle_aroundBody36 for
 * an APIUndeployPlatformServiceMsg.
 */
package org.fenlario.platformservice;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.fenlario.platformservice.api.APIUndeployPlatformServiceMsg;

public class PlatformServiceManager$AjcClosure37 extends AroundClosure {
    public PlatformServiceManager$AjcClosure37(Object[] _args) {
        super(_args);
    }
    public Object run(Object[] args) {
        Object[] state = getState();
        // Three slots hold the manager, the message and the JoinPoint; nothing the body returns is
        // passed back, because run yields null.
        PlatformServiceManager.handle_aroundBody36((PlatformServiceManager) state[0], (APIUndeployPlatformServiceMsg) state[1], (JoinPoint) state[2]);
        return null;
    }
}
