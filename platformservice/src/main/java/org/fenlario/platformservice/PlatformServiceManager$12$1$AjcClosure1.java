/*
 * Closure run when the single-call advice proceeds on success: it unpacks the callback and the
 * returned inventory from the state array and runs the body that passes the inventory on and
 * advances the chain.
 */
package org.fenlario.platformservice;

import org.aspectj.runtime.internal.AroundClosure;
import org.fenlario.platformservice.api.PlatformServiceInstanceInventory;

public class PlatformServiceManager$12$1$AjcClosure1 extends AroundClosure {

    public PlatformServiceManager$12$1$AjcClosure1(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = super.state;
        PlatformServiceManager$12$1 ajc$this = (PlatformServiceManager$12$1) state[0];
        PlatformServiceInstanceInventory returnValue = (PlatformServiceInstanceInventory) state[1];
        PlatformServiceManager$12$1.success_aroundBody0(ajc$this, returnValue);
        return null;
    }
}
