/*
 * Replays a call to PlatformServiceManager.completeHealthCheckSuccess_aroundBody32 for AspectJ
 * around advice, from a six-slot state array.
 */
package org.fenlario.platformservice;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.fenlario.header.core.ReturnValueCompletion;
import org.fenlario.platformservice.driver.PlatformServiceDriver;

public class PlatformServiceManager$AjcClosure33 extends AroundClosure {
    public PlatformServiceManager$AjcClosure33(Object[] _args) {
        super(_args);
    }
    public Object run(Object[] args) {
        Object[] state = getState();
        // Expected layout: manager, String, PlatformServiceDriver, String, ReturnValueCompletion,
        // JoinPoint; any slot of the wrong type raises ClassCastException here.
        PlatformServiceManager.completeHealthCheckSuccess_aroundBody32((PlatformServiceManager) state[0], (String) state[1], (PlatformServiceDriver) state[2], (String) state[3], (ReturnValueCompletion) state[4], (JoinPoint) state[5]);
        return null;
    }
}
