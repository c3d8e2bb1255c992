/*
 * An AspectJ around closure that replays
 * PlatformServiceManager.ensureZCenterBackupTrigger_aroundBody42 from five stored values.
 */
package org.fenlario.platformservice;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.fenlario.header.core.Completion;

public class PlatformServiceManager$AjcClosure43 extends AroundClosure {
    public PlatformServiceManager$AjcClosure43(Object[] _args) {
        super(_args);
    }
    public Object run(Object[] args) {
        Object[] state = getState();
        // Layout: manager, PlatformServiceInstanceVO, String, Completion, JoinPoint; it takes a
        // plain Completion rather than a ReturnValueCompletion.
        PlatformServiceManager.ensureZCenterBackupTrigger_aroundBody42((PlatformServiceManager) state[0], (PlatformServiceInstanceVO) state[1], (String) state[2], (Completion) state[3], (JoinPoint) state[4]);
        return null;
    }
}
