/*
 * Lets AspectJ around advice proceed into
 * PlatformServiceManager.cleanupZCenterBackupSchedule_aroundBody48, keyed by a single String
 * rather than a VO.
 */
package org.fenlario.platformservice;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.fenlario.header.core.Completion;

public class PlatformServiceManager$AjcClosure49 extends AroundClosure {
    public PlatformServiceManager$AjcClosure49(Object[] _args) {
        super(_args);
    }
    public Object run(Object[] args) {
        Object[] state = getState();
        // Four slots hold the manager, a String, a Completion and the JoinPoint; run ignores the
        // args it is given.
        PlatformServiceManager.cleanupZCenterBackupSchedule_aroundBody48((PlatformServiceManager) state[0], (String) state[1], (Completion) state[2], (JoinPoint) state[3]);
        return null;
    }
}
