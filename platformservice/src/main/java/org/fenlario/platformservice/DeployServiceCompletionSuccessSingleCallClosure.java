/*
 * Around-closure whose run calls DeployServiceCompletion.successSingleCall with the completion
 * from slot 0 of run's argument and the inventory from slot 1 of the captured state, then returns
 * null.
 */
package org.fenlario.platformservice;

import org.aspectj.runtime.internal.AroundClosure;

public class DeployServiceCompletionSuccessSingleCallClosure extends AroundClosure {
    
    
    public DeployServiceCompletionSuccessSingleCallClosure(Object[] args){
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = super.state;
        DeployServiceCompletion.successSingleCall(((org.fenlario.platformservice.DeployServiceCompletion)args[0]), ((org.fenlario.platformservice.api.PlatformServiceInstanceInventory)state[1])
        );
        return null;
    }

}
