/*
 * Around-closure that calls successBody on the completion held in state slot 0, ignoring run's
 * args and returning null.
 */
package org.fenlario.platformservice;

import org.aspectj.runtime.internal.AroundClosure;

public class PlatformServiceManager$28$1$AjcClosure1
extends AroundClosure {
    public PlatformServiceManager$28$1$AjcClosure1(Object[] state) { super(state); }
    
    public Object run(Object[] args) {
        Object[] state = this.state;
        PlatformServiceManager$28$1.successBody((PlatformServiceManager$28$1)state[0]);
        return null;
    }
}
