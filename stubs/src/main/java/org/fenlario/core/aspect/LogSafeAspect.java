// Stands in for the host: the woven advice around log-safe methods; it runs the body.
package org.fenlario.core.aspect;

import org.aspectj.runtime.internal.AroundClosure;

public class LogSafeAspect {
    private static final LogSafeAspect instance = new LogSafeAspect();

    public static LogSafeAspect aspectOf() {
        return instance;
    }

    public Object ajc$around$org_fenlario_core_aspect_LogSafeAspect$1$bd747a33(Object target, AroundClosure closure) {
        return AsyncBackupAspect.proceed(closure);
    }

    public Object ajc$around$org_fenlario_core_aspect_LogSafeAspect$2$2cb68277(Object target, AroundClosure closure) {
        return AsyncBackupAspect.proceed(closure);
    }
}
