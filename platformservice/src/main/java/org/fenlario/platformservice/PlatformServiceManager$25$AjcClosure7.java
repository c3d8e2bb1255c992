/*
 * Closure handed to AsyncBackupAspect's failure advice. Its run calls fail_aroundBody6 with the
 * captured completion and ErrorCode, which adds the CompletionSingleCallAspect layer, and returns
 * null.
 */
package org.fenlario.platformservice;

import org.aspectj.runtime.internal.AroundClosure;
import org.fenlario.header.errorcode.ErrorCode;

public class PlatformServiceManager$25$AjcClosure7 extends AroundClosure
{

    public PlatformServiceManager$25$AjcClosure7(Object args[])
    {
        super(args);
    }

    public Object run(Object args[])
    {
        Object closureState[] = state;
        PlatformServiceManager$25.fail_aroundBody6((PlatformServiceManager$25)closureState[0], (ErrorCode)closureState[1]);
        return null;
    }
}
