package org.fenlario.platformservice;

import org.aspectj.runtime.internal.AroundClosure;
import org.fenlario.platformservice.api.PlatformServiceInstanceInventory;

public class PlatformServiceManager$18$AjcClosure3 extends AroundClosure {
    public PlatformServiceManager$18$AjcClosure3(Object[] array) {
        super(array);
    }

    /**
     * The target is taken from state[0] and the inventory from state[1], then
     * success_aroundBody2, the single-call layer, is called.
     */
    public Object run(Object[] objects) {
        Object[] state = this.state;
        PlatformServiceManager$18.success_aroundBody2(((PlatformServiceManager$18) state[0]), ((PlatformServiceInstanceInventory) state[1]));
        return null;
    }
}
