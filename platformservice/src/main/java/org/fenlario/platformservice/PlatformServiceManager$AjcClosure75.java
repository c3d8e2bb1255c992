/*
 * An AspectJ around closure that calls PlatformServiceManager.access$23_aroundBody74 with the
 * stored manager, APICheckPlatformServiceHealthMsg, completion and JoinPoint, the layout
 * checkHealth_aroundBody30 also takes.
 */
package org.fenlario.platformservice;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.fenlario.header.core.ReturnValueCompletion;
import org.fenlario.platformservice.api.APICheckPlatformServiceHealthMsg;

public class PlatformServiceManager$AjcClosure75 extends AroundClosure {
    public PlatformServiceManager$AjcClosure75(Object[] _args) {
        super(_args);
    }
    public Object run(Object[] args) {
        Object[] state = getState();
        // run returns null after the body completes; exceptions from the body pass straight
        // through.
        PlatformServiceManager.access$23_aroundBody74((PlatformServiceManager) state[0], (APICheckPlatformServiceHealthMsg) state[1], (ReturnValueCompletion) state[2], (JoinPoint) state[3]);
        return null;
    }
}
