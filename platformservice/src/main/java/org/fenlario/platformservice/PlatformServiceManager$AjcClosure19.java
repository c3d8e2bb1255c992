package org.fenlario.platformservice;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.fenlario.header.core.ReturnValueCompletion;
import org.fenlario.header.vm.VmInstanceInventory;

/**
 * Around closure for submitInstallAndHealthCheckWorker. The state array holds the manager, the
 * call arguments and the JoinPoint last, in the order of the casts below.
 */
public class PlatformServiceManager$AjcClosure19 extends AroundClosure {
    public PlatformServiceManager$AjcClosure19(Object[] _args) {
        super(_args);
    }
    public Object run(Object[] args) {
        Object[] state = (Object[]) getState();
        PlatformServiceManager.submitInstallAndHealthCheckWorker_aroundBody18((PlatformServiceManager) state[0], (String) state[1], (VmInstanceInventory) state[2], (String) state[3], (String) state[4], (String) state[5], (String) state[6], (ReturnValueCompletion) state[7], (JoinPoint) state[8]);
        return null;
    }
}
