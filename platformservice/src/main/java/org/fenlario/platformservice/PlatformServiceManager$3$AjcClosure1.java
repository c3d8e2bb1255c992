/*
 * Around-advice closure that runs PlatformServiceManager$3.callBody on the instance held in state
 * slot 0.
 */
package org.fenlario.platformservice;

import org.aspectj.runtime.internal.AroundClosure;

public class PlatformServiceManager$3$AjcClosure1
extends AroundClosure {
    public PlatformServiceManager$3$AjcClosure1(Object[] state) { super(state); }
    
    public Object run(Object[] args) {
        Object[] state = this.state;
        // The body's result is returned to the advice rather than discarded.
        return PlatformServiceManager$3.callBody((PlatformServiceManager$3)state[0]);
    }
}
