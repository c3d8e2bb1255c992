/*
 * Around-closure whose run calls DeployServiceCompletion.failBody with the completion from slot 0
 * of run's argument and the error code from slot 1 of the captured state.
 */
package org.fenlario.platformservice;

import org.aspectj.runtime.internal.AroundClosure;

public class DeployServiceCompletionFailBodyClosure extends AroundClosure {
    
    
    public DeployServiceCompletionFailBodyClosure(Object[] args){
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = super.state;
        DeployServiceCompletion.failBody(((org.fenlario.platformservice.DeployServiceCompletion)args[0]), ((org.fenlario.header.errorcode.ErrorCode)state[1])
        );
        return null;
    }

}
