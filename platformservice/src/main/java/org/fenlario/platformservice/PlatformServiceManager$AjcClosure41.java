/*
 * Lets AspectJ around advice proceed into PlatformServiceManager.removeUndeployed_aroundBody40
 * with a stored PlatformServiceInstanceVO and ReturnValueCompletion.
 */
package org.fenlario.platformservice;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.fenlario.header.core.ReturnValueCompletion;

public class PlatformServiceManager$AjcClosure41 extends AroundClosure {
    public PlatformServiceManager$AjcClosure41(Object[] _args) {
        super(_args);
    }
    public Object run(Object[] args) {
        Object[] state = getState();
        // The array built for the constructor must put the VO at index 1 and the completion at 2,
        // or the casts fail.
        PlatformServiceManager.removeUndeployed_aroundBody40((PlatformServiceManager) state[0], (PlatformServiceInstanceVO) state[1], (ReturnValueCompletion) state[2], (JoinPoint) state[3]);
        return null;
    }
}
