/*
 * An AspectJ around closure that replays a held call to
 * PlatformServiceManager.runInstallAndHealthCheck_aroundBody20 from the nine values in its state
 * array.
 */
package org.fenlario.platformservice;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.fenlario.header.core.ReturnValueCompletion;
import org.fenlario.header.vm.VmInstanceInventory;

public class PlatformServiceManager$AjcClosure21 extends AroundClosure {
    public PlatformServiceManager$AjcClosure21(Object[] _args) {
        super(_args);
    }
    public Object run(Object[] args) {
        Object[] state = getState();
        // Slots are positional, with the manager at 0 and the JoinPoint at 8; an array in another
        // order fails here with ClassCastException, while a null slot casts fine and passes on
        // unchanged.
        PlatformServiceManager.runInstallAndHealthCheck_aroundBody20((PlatformServiceManager) state[0], (String) state[1], (VmInstanceInventory) state[2], (String) state[3], (String) state[4], (String) state[5], (String) state[6], (ReturnValueCompletion) state[7], (JoinPoint) state[8]);
        return null;
    }
}
