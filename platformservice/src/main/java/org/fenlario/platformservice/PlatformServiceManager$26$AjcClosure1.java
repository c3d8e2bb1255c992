/*
 * Closure given to AsyncBackupAspect's around advice in PlatformServiceManager$26.run. Its run
 * applies run_aroundBody0 to the captured callback and reply and returns null.
 */
package org.fenlario.platformservice;

import org.aspectj.runtime.internal.AroundClosure;
import org.fenlario.header.message.MessageReply;

public class PlatformServiceManager$26$AjcClosure1 extends AroundClosure
{

    public PlatformServiceManager$26$AjcClosure1(Object args[])
    {
        super(args);
    }

    public Object run(Object args[])
    {
        Object closureState[] = state;
        PlatformServiceManager$26.run_aroundBody0((PlatformServiceManager$26)closureState[0], (MessageReply)closureState[1]);
        return null;
    }
}
