/*
 * Replays PlatformServiceManager.deletePackage_aroundBody58 for AspectJ around advice, passing the
 * stored delete message and a plain Completion.
 */
package org.fenlario.platformservice;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.fenlario.header.core.Completion;
import org.fenlario.platformservice.api.APIDeletePlatformServicePackageMsg;

public class PlatformServiceManager$AjcClosure59 extends AroundClosure {
    public PlatformServiceManager$AjcClosure59(Object[] _args) {
        super(_args);
    }
    public Object run(Object[] args) {
        Object[] state = getState();
        // Expected order: manager, APIDeletePlatformServicePackageMsg, Completion, JoinPoint; the
        // values come from getState(), not from args.
        PlatformServiceManager.deletePackage_aroundBody58((PlatformServiceManager) state[0], (APIDeletePlatformServicePackageMsg) state[1], (Completion) state[2], (JoinPoint) state[3]);
        return null;
    }
}
