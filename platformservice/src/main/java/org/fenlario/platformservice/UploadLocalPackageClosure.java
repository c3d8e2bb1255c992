/*
 * Around-closure whose run ignores its argument and calls
 * PlatformServiceManager.uploadLocalPackageFileToBackupStorage_aroundBody10 with the manager,
 * upload message, package VO, completion and join point from state slots 0 to 4, returning null.
 */
package org.fenlario.platformservice;

import org.aspectj.runtime.internal.AroundClosure;

public class UploadLocalPackageClosure extends AroundClosure {
    
    
    public UploadLocalPackageClosure(Object[] args){
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = super.state;
        PlatformServiceManager.uploadLocalPackageFileToBackupStorage_aroundBody10(((org.fenlario.platformservice.PlatformServiceManager)state[0]), ((org.fenlario.platformservice.UploadPlatformServicePackageMsg)state[1]), ((org.fenlario.platformservice.PlatformServicePackageVO)state[2]), ((org.fenlario.header.core.ReturnValueCompletion)state[3]), ((org.aspectj.lang.JoinPoint)state[4])
        );
        return null;
    }

}
