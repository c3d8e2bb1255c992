// Stands in for the host: the woven advice that lets a completion finish only once.
package org.fenlario.core.aspect;

import org.aspectj.runtime.internal.AroundClosure;
import org.fenlario.header.core.AbstractCompletion;

public class CompletionSingleCallAspect {
    private static final CompletionSingleCallAspect instance = new CompletionSingleCallAspect();

    public static CompletionSingleCallAspect aspectOf() {
        return instance;
    }

    // A second success or fail of the same completion is dropped.
    private Object once(Object completion, AroundClosure closure) {
        if (completion instanceof AbstractCompletion && !((AbstractCompletion) completion).markDone()) {
            return null;
        }
        return AsyncBackupAspect.proceed(closure);
    }

    public Object ajc$around$org_fenlario_core_aspect_CompletionSingleCallAspect$1$cecd1872(Object target, AroundClosure closure) {
        return once(target, closure);
    }

    public Object ajc$around$org_fenlario_core_aspect_CompletionSingleCallAspect$2$4b6fbdf7(Object target, AroundClosure closure) {
        return once(target, closure);
    }

    public Object ajc$around$org_fenlario_core_aspect_CompletionSingleCallAspect$3$788c73d1(Object target, AroundClosure closure) {
        return once(target, closure);
    }

    public Object ajc$around$org_fenlario_core_aspect_CompletionSingleCallAspect$4$67db9e5c(Object target, AroundClosure closure) {
        return once(target, closure);
    }
}
