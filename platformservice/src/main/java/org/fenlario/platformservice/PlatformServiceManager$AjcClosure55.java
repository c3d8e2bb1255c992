/*
 * Lets AspectJ around advice proceed into
 * PlatformServiceManager.cleanupZCenterBackupTrigger_aroundBody54 using the five values kept in
 * its state.
 */
package org.fenlario.platformservice;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.fenlario.header.core.Completion;

public class PlatformServiceManager$AjcClosure55 extends AroundClosure {
    public PlatformServiceManager$AjcClosure55(Object[] _args) {
        super(_args);
    }
    public Object run(Object[] args) {
        Object[] state = getState();
        // Same layout as the job cleanup closure: manager, two Strings, Completion, JoinPoint; run
        // returns null when done.
        PlatformServiceManager.cleanupZCenterBackupTrigger_aroundBody54((PlatformServiceManager) state[0], (String) state[1], (String) state[2], (Completion) state[3], (JoinPoint) state[4]);
        return null;
    }
}
