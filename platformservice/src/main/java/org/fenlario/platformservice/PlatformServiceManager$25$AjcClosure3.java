/*
 * Closure whose run calls success_aroundBody2 on the captured PlatformServiceManager$25, which
 * wraps the success body in CompletionSingleCallAspect advice.
 */
package org.fenlario.platformservice;

import org.aspectj.runtime.internal.AroundClosure;

public class PlatformServiceManager$25$AjcClosure3 extends AroundClosure
{

    public PlatformServiceManager$25$AjcClosure3(Object args[])
    {
        super(args);
    }

    public Object run(Object args[])
    {
        Object closureState[] = state;
        PlatformServiceManager$25.success_aroundBody2((PlatformServiceManager$25)closureState[0]);
        return null;
    }
}
