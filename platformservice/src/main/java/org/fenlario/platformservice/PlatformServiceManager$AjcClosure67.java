/*
 * Replays PlatformServiceManager.access$17_aroundBody66 for AspectJ around advice from eight
 * stored values: manager, a String, a VmInstanceInventory, three Strings, a completion and the
 * JoinPoint.
 */
package org.fenlario.platformservice;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.fenlario.header.core.ReturnValueCompletion;
import org.fenlario.header.vm.VmInstanceInventory;

public class PlatformServiceManager$AjcClosure67 extends AroundClosure {
    public PlatformServiceManager$AjcClosure67(Object[] _args) {
        super(_args);
    }
    public Object run(Object[] args) {
        Object[] state = getState();
        // Unlike the nine-slot runInstallAndHealthCheck_aroundBody20 closure, this one carries
        // three Strings after the inventory, not four.
        PlatformServiceManager.access$17_aroundBody66((PlatformServiceManager) state[0], (String) state[1], (VmInstanceInventory) state[2], (String) state[3], (String) state[4], (String) state[5], (ReturnValueCompletion) state[6], (JoinPoint) state[7]);
        return null;
    }
}
