package org.fenlario.platformservice;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.fenlario.header.core.ReturnValueCompletion;
import org.fenlario.header.vm.VmInstanceInventory;

/**
 * Around closure for submitInstallAndHealthCheck. The state array holds the manager, the call
 * arguments and the JoinPoint last, in the order of the casts below.
 */
public class PlatformServiceManager$AjcClosure17 extends AroundClosure {
    public PlatformServiceManager$AjcClosure17(Object[] _args) {
        super(_args);
    }
    public Object run(Object[] args) {
        Object[] state = (Object[]) getState();
        PlatformServiceManager.submitInstallAndHealthCheck_aroundBody16((PlatformServiceManager) state[0], (String) state[1], (VmInstanceInventory) state[2], (String) state[3], (String) state[4], (String) state[5], (ReturnValueCompletion) state[6], (JoinPoint) state[7]);
        return null;
    }
}
