/*
 * Closure passed to AsyncBackupAspect's around advice by PlatformServiceManager$24.run. Its run
 * reads the callback and reply from captured state rather than its args, and returns null.
 */
package org.fenlario.platformservice;

import org.aspectj.runtime.internal.AroundClosure;
import org.fenlario.header.message.MessageReply;

public class PlatformServiceManager$24$AjcClosure1 extends AroundClosure
{

    public PlatformServiceManager$24$AjcClosure1(Object args[])
    {
        super(args);
    }

    public Object run(Object args[])
    {
        Object closureState[] = state;
        PlatformServiceManager$24.run_aroundBody0((PlatformServiceManager$24)closureState[0], (MessageReply)closureState[1]);
        return null;
    }
}
