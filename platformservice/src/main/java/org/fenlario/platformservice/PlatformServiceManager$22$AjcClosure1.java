/*
 * Around-advice closure for PlatformServiceManager$22.run. It ignores the args passed to run,
 * takes the callback and reply from the state captured at construction, and returns null.
 */
package org.fenlario.platformservice;

import org.aspectj.runtime.internal.AroundClosure;
import org.fenlario.header.message.MessageReply;

public class PlatformServiceManager$22$AjcClosure1 extends AroundClosure
{

    public PlatformServiceManager$22$AjcClosure1(Object args[])
    {
        super(args);
    }

    public Object run(Object args[])
    {
        Object closureState[] = state;
        PlatformServiceManager$22.run_aroundBody0((PlatformServiceManager$22)closureState[0], (MessageReply)closureState[1]);
        return null;
    }
}
