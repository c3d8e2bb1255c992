/*
 * Around-closure whose run ignores its argument and calls
 * PlatformServiceManager.submitInstallAndHealthCheck_aroundBody16 with eight captured values:
 * manager, a string, a VM inventory, three strings, a completion and the join point.
 */
package org.fenlario.platformservice;

import org.aspectj.runtime.internal.AroundClosure;

public class SubmitInstallClosure extends AroundClosure {

    public SubmitInstallClosure(Object[] args){
        super(args);
    }

    public Object run(Object[] args) {
        // State order must match these casts slot for slot; the strings in slots 3 to 5 could be
        // swapped without any cast failing.
        Object[] state = super.state;
        PlatformServiceManager.submitInstallAndHealthCheck_aroundBody16(((org.fenlario.platformservice.PlatformServiceManager)state[0]),
                ((java.lang.String)state[1]),
                ((org.fenlario.header.vm.VmInstanceInventory)state[2]),
                ((java.lang.String)state[3]),
                ((java.lang.String)state[4]),
                ((java.lang.String)state[5]),
                ((org.fenlario.header.core.ReturnValueCompletion)state[6]),
                ((org.aspectj.lang.JoinPoint)state[7])
        );
        return null;
    }

}
