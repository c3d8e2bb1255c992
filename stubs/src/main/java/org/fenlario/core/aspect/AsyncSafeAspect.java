// Stands in for the host: the woven advice that turns an exception of the body into fail() of its completion.
package org.fenlario.core.aspect;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.fenlario.core.Platform;
import org.fenlario.header.core.Completion;
import org.fenlario.header.core.ReturnValueCompletion;
import org.fenlario.header.errorcode.ErrorCode;
import org.fenlario.header.errorcode.OperationFailureException;

public class AsyncSafeAspect {
    private static final AsyncSafeAspect instance = new AsyncSafeAspect();

    public static AsyncSafeAspect aspectOf() {
        return instance;
    }

    public Object ajc$around$org_fenlario_core_aspect_AsyncSafeAspect$1$290c01af(AroundClosure closure, JoinPoint point) {
        try {
            return AsyncBackupAspect.proceed(closure);
        } catch (RuntimeException e) {
            ErrorCode error = e instanceof OperationFailureException ?
                    ((OperationFailureException) e).getErrorCode() : Platform.operr("%s", e.toString());
            for (Object arg : point.getArgs()) {
                if (arg instanceof Completion) {
                    ((Completion) arg).fail(error);
                    return null;
                } else if (arg instanceof ReturnValueCompletion) {
                    ((ReturnValueCompletion<?>) arg).fail(error);
                    return null;
                }
            }
            throw e;
        }
    }
}
