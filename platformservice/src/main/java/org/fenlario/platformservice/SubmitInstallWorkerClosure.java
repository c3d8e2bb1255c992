/*
 * Around-closure whose run ignores its argument and calls
 * PlatformServiceManager.submitInstallAndHealthCheckWorker_aroundBody18 with nine captured values:
 * manager, a string, a VM inventory, four strings, a completion and the join point.
 */
package org.fenlario.platformservice;

import org.aspectj.runtime.internal.AroundClosure;

public class SubmitInstallWorkerClosure extends AroundClosure {

    public SubmitInstallWorkerClosure(Object[] args){
        super(args);
    }

    public Object run(Object[] args) {
        // State order must match these casts slot for slot; the strings in slots 3 to 6 could be
        // swapped without any cast failing.
        Object[] state = super.state;
        PlatformServiceManager.submitInstallAndHealthCheckWorker_aroundBody18(((org.fenlario.platformservice.PlatformServiceManager)state[0]),
                ((java.lang.String)state[1]),
                ((org.fenlario.header.vm.VmInstanceInventory)state[2]),
                ((java.lang.String)state[3]),
                ((java.lang.String)state[4]),
                ((java.lang.String)state[5]),
                ((java.lang.String)state[6]),
                ((org.fenlario.header.core.ReturnValueCompletion)state[7]),
                ((org.aspectj.lang.JoinPoint)state[8])
        );
        return null;
    }

}
