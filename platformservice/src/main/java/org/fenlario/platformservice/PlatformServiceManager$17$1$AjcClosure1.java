package org.fenlario.platformservice;

import org.aspectj.runtime.internal.AroundClosure;
import org.fenlario.platformservice.api.PlatformServiceInstanceInventory;

public class PlatformServiceManager$17$1$AjcClosure1 extends AroundClosure {
    public PlatformServiceManager$17$1$AjcClosure1(Object[] array) {
        super(array);
    }

    /**
     * The target is taken from state[0] and the inventory from state[1], then
     * success_aroundBody0, the innermost body, is called.
     */
    public Object run(Object[] objects) {
        Object[] state = this.state;
        PlatformServiceManager$17$1.success_aroundBody0(((PlatformServiceManager$17$1) state[0]), ((PlatformServiceInstanceInventory) state[1]));
        return null;
    }
}
