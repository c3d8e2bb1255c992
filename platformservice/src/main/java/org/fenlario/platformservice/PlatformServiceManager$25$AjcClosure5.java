/*
 * Closure whose run passes the captured completion and ErrorCode to fail_aroundBody4, the
 * innermost failure body that logs and forwards the error. It returns null and ignores its args.
 */
package org.fenlario.platformservice;

import org.aspectj.runtime.internal.AroundClosure;
import org.fenlario.header.errorcode.ErrorCode;

public class PlatformServiceManager$25$AjcClosure5 extends AroundClosure
{

    public PlatformServiceManager$25$AjcClosure5(Object args[])
    {
        super(args);
    }

    public Object run(Object args[])
    {
        Object closureState[] = state;
        PlatformServiceManager$25.fail_aroundBody4((PlatformServiceManager$25)closureState[0], (ErrorCode)closureState[1]);
        return null;
    }
}
