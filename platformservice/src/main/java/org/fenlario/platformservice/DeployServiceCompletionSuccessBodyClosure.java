/*
 * Around-closure whose run calls DeployServiceCompletion.successBody with the completion from slot
 * 0 of run's argument and the inventory from slot 1 of the captured state.
 */
package org.fenlario.platformservice;

import org.aspectj.runtime.internal.AroundClosure;

public class DeployServiceCompletionSuccessBodyClosure extends AroundClosure {
    
    
    public DeployServiceCompletionSuccessBodyClosure(Object[] args){
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = super.state;
        DeployServiceCompletion.successBody(((org.fenlario.platformservice.DeployServiceCompletion)args[0]), ((org.fenlario.platformservice.api.PlatformServiceInstanceInventory)state[1])
        );
        return null;
    }

}
