/*
 * An AspectJ around closure that calls PlatformServiceManager.access$18_aroundBody68 with nine
 * stored values, the same layout runInstallAndHealthCheck_aroundBody20 takes.
 */
package org.fenlario.platformservice;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.fenlario.header.core.ReturnValueCompletion;
import org.fenlario.header.vm.VmInstanceInventory;

public class PlatformServiceManager$AjcClosure69 extends AroundClosure {
    public PlatformServiceManager$AjcClosure69(Object[] _args) {
        super(_args);
    }
    public Object run(Object[] args) {
        Object[] state = getState();
        // Slots 3 to 6 are all String, so no cast catches them being out of order; the JoinPoint
        // sits last at index 8.
        PlatformServiceManager.access$18_aroundBody68((PlatformServiceManager) state[0], (String) state[1], (VmInstanceInventory) state[2], (String) state[3], (String) state[4], (String) state[5], (String) state[6], (ReturnValueCompletion) state[7], (JoinPoint) state[8]);
        return null;
    }
}
