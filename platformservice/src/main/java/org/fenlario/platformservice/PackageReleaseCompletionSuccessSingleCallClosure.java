/*
 * Around-closure whose run calls PackageReleaseCompletion.successSingleCall with the completion
 * from slot 0 of run's argument and the inventory from slot 1 of the captured state, then returns
 * null.
 */
package org.fenlario.platformservice;

import org.aspectj.runtime.internal.AroundClosure;

public class PackageReleaseCompletionSuccessSingleCallClosure extends AroundClosure {
    
    
    public PackageReleaseCompletionSuccessSingleCallClosure(Object[] args){
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = super.state;
        PackageReleaseCompletion.successSingleCall(((org.fenlario.platformservice.PackageReleaseCompletion)args[0]), ((org.fenlario.platformservice.api.PlatformServiceInstanceInventory)state[1])
        );
        return null;
    }

}
