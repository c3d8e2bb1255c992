/*
 * Around-closure whose run calls DeployServiceTask.runBody with the task from slot 0 of run's
 * argument and the chain from slot 1 of the captured state.
 */
package org.fenlario.platformservice;

import org.aspectj.runtime.internal.AroundClosure;

public class DeployServiceTaskRunBodyClosure extends AroundClosure {
    
    
    public DeployServiceTaskRunBodyClosure(Object[] args){
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = super.state;
        DeployServiceTask.runBody(((org.fenlario.platformservice.DeployServiceTask)args[0]), ((org.fenlario.core.thread.SyncTaskChain)state[1])
        );
        return null;
    }

}
