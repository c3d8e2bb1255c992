/*
 * Replays PlatformServiceManager.access$20_aroundBody72 for AspectJ around advice from a nine-slot
 * state array.
 */
package org.fenlario.platformservice;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.fenlario.header.core.ReturnValueCompletion;
import org.fenlario.header.vm.VmInstanceInventory;

public class PlatformServiceManager$AjcClosure73 extends AroundClosure {
    public PlatformServiceManager$AjcClosure73(Object[] _args) {
        super(_args);
    }
    public Object run(Object[] args) {
        Object[] state = getState();
        // Layout: manager, String, VmInstanceInventory, four Strings, ReturnValueCompletion,
        // JoinPoint; an array shorter than nine throws ArrayIndexOutOfBoundsException here.
        PlatformServiceManager.access$20_aroundBody72((PlatformServiceManager) state[0], (String) state[1], (VmInstanceInventory) state[2], (String) state[3], (String) state[4], (String) state[5], (String) state[6], (ReturnValueCompletion) state[7], (JoinPoint) state[8]);
        return null;
    }
}
