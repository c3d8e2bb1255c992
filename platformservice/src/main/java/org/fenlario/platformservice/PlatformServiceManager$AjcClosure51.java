/*
 * Replays PlatformServiceManager.cleanupZCenterBackupSchedule_aroundBody50 for AspectJ around
 * advice from three stored Strings plus the manager, Completion and JoinPoint.
 */
package org.fenlario.platformservice;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.fenlario.header.core.Completion;

public class PlatformServiceManager$AjcClosure51 extends AroundClosure {
    public PlatformServiceManager$AjcClosure51(Object[] _args) {
        super(_args);
    }
    public Object run(Object[] args) {
        Object[] state = getState();
        // The three Strings in slots 1 to 3 share a type, so swapping them would fail no cast and
        // would reach the body silently.
        PlatformServiceManager.cleanupZCenterBackupSchedule_aroundBody50((PlatformServiceManager) state[0], (String) state[1], (String) state[2], (String) state[3], (Completion) state[4], (JoinPoint) state[5]);
        return null;
    }
}
