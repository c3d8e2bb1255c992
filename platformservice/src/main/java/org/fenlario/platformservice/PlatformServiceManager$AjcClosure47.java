/*
 * An AspectJ around closure that calls
 * PlatformServiceManager.cleanupZCenterBackupSchedule_aroundBody46 with a stored
 * PlatformServiceInstanceVO and Completion.
 */
package org.fenlario.platformservice;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.fenlario.header.core.Completion;

public class PlatformServiceManager$AjcClosure47 extends AroundClosure {
    public PlatformServiceManager$AjcClosure47(Object[] _args) {
        super(_args);
    }
    public Object run(Object[] args) {
        Object[] state = getState();
        // This overload takes the VO; closures 49 and 51 reach other cleanupZCenterBackupSchedule
        // bodies that take Strings instead.
        PlatformServiceManager.cleanupZCenterBackupSchedule_aroundBody46((PlatformServiceManager) state[0], (PlatformServiceInstanceVO) state[1], (Completion) state[2], (JoinPoint) state[3]);
        return null;
    }
}
