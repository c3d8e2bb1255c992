/*
 * Closure whose run calls PlatformServiceManager$25.success_aroundBody0 with the captured
 * completion, which reaches the manager's access$31, and returns null.
 */
package org.fenlario.platformservice;

import org.aspectj.runtime.internal.AroundClosure;

public class PlatformServiceManager$25$AjcClosure1 extends AroundClosure
{

    public PlatformServiceManager$25$AjcClosure1(Object args[])
    {
        super(args);
    }

    public Object run(Object args[])
    {
        Object closureState[] = state;
        PlatformServiceManager$25.success_aroundBody0((PlatformServiceManager$25)closureState[0]);
        return null;
    }
}
