/*
 * An AspectJ around closure calling PlatformServiceManager.cleanupZCenterBackupJob_aroundBody52
 * with two stored Strings and a Completion.
 */
package org.fenlario.platformservice;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.fenlario.header.core.Completion;

public class PlatformServiceManager$AjcClosure53 extends AroundClosure {
    public PlatformServiceManager$AjcClosure53(Object[] _args) {
        super(_args);
    }
    public Object run(Object[] args) {
        Object[] state = getState();
        // Slots 1 and 2 are both String, so no cast checks their order; whoever builds the array
        // must keep it.
        PlatformServiceManager.cleanupZCenterBackupJob_aroundBody52((PlatformServiceManager) state[0], (String) state[1], (String) state[2], (Completion) state[3], (JoinPoint) state[4]);
        return null;
    }
}
