/*
 * Around-closure whose run calls PackageReleaseCompletion.failBody with the completion from slot 0
 * of run's argument and the error code from slot 1 of the captured state.
 */
package org.fenlario.platformservice;

import org.aspectj.runtime.internal.AroundClosure;

public class PackageReleaseCompletionFailBodyClosure extends AroundClosure {
    
    
    public PackageReleaseCompletionFailBodyClosure(Object[] args){
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = super.state;
        PackageReleaseCompletion.failBody(((org.fenlario.platformservice.PackageReleaseCompletion)args[0]), ((org.fenlario.header.errorcode.ErrorCode)state[1])
        );
        return null;
    }

}
