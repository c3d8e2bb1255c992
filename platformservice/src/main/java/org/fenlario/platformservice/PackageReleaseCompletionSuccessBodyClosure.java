/*
 * Around-closure whose run calls PackageReleaseCompletion.successBody with the completion from
 * slot 0 of run's argument and the inventory from slot 1 of the captured state.
 */
package org.fenlario.platformservice;

import org.aspectj.runtime.internal.AroundClosure;

public class PackageReleaseCompletionSuccessBodyClosure extends AroundClosure {
    
    
    public PackageReleaseCompletionSuccessBodyClosure(Object[] args){
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = super.state;
        PackageReleaseCompletion.successBody(((org.fenlario.platformservice.PackageReleaseCompletion)args[0]), ((org.fenlario.platformservice.api.PlatformServiceInstanceInventory)state[1])
        );
        return null;
    }

}
