/*
 * Wraps PlatformServiceManager.ensureZCenterBackupJob_aroundBody44 as an AspectJ around closure,
 * holding the manager, a PlatformServiceInstanceVO, a String, a Completion and the JoinPoint.
 */
package org.fenlario.platformservice;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.fenlario.header.core.Completion;

public class PlatformServiceManager$AjcClosure45 extends AroundClosure {
    public PlatformServiceManager$AjcClosure45(Object[] _args) {
        super(_args);
    }
    public Object run(Object[] args) {
        Object[] state = getState();
        // Casts each slot in order and calls the static body; a wrong type throws
        // ClassCastException, and run returns null afterwards.
        PlatformServiceManager.ensureZCenterBackupJob_aroundBody44((PlatformServiceManager) state[0], (PlatformServiceInstanceVO) state[1], (String) state[2], (Completion) state[3], (JoinPoint) state[4]);
        return null;
    }
}
