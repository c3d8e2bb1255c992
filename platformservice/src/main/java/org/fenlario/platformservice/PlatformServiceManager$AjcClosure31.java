/*
 * An AspectJ around closure that forwards four stored values to
 * PlatformServiceManager.checkHealth_aroundBody30 when advice proceeds.
 */
package org.fenlario.platformservice;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.fenlario.header.core.ReturnValueCompletion;
import org.fenlario.platformservice.api.APICheckPlatformServiceHealthMsg;

public class PlatformServiceManager$AjcClosure31 extends AroundClosure {
    public PlatformServiceManager$AjcClosure31(Object[] _args) {
        super(_args);
    }
    public Object run(Object[] args) {
        Object[] state = getState();
        // Slot 2 carries the ReturnValueCompletion; the closure hands it on and does not itself
        // produce a result, returning null.
        PlatformServiceManager.checkHealth_aroundBody30((PlatformServiceManager) state[0], (APICheckPlatformServiceHealthMsg) state[1], (ReturnValueCompletion) state[2], (JoinPoint) state[3]);
        return null;
    }
}
