package org.fenlario.platformservice;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.fenlario.header.core.ReturnValueCompletion;

/**
 * Around closure for uploadLocalPackageFileToBackupStorage. The state array holds the manager, the
 * call arguments and the JoinPoint last, in the order of the casts below.
 */
public class PlatformServiceManager$AjcClosure11 extends AroundClosure {
    public PlatformServiceManager$AjcClosure11(Object[] _args) {
        super(_args);
    }
    public Object run(Object[] args) {
        Object[] state = (Object[]) getState();
        PlatformServiceManager.uploadLocalPackageFileToBackupStorage_aroundBody10((PlatformServiceManager) state[0], (UploadPlatformServicePackageMsg) state[1], (PlatformServicePackageVO) state[2], (ReturnValueCompletion) state[3], (JoinPoint) state[4]);
        return null;
    }
}
