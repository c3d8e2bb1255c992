package org.fenlario.platformservice;

import org.aspectj.runtime.internal.AroundClosure;
import org.fenlario.header.message.MessageReply;

public class PlatformServiceManager$23$AjcClosure1 extends AroundClosure
{

    public PlatformServiceManager$23$AjcClosure1(Object args[])
    {
        super(args);
    }

    public Object run(Object args[])
    {
        Object closureState[] = state;
        // The closure state is {callback, reply}; index 1 holds the MessageReply that was passed
        // to run.
        PlatformServiceManager$23.run_aroundBody0((PlatformServiceManager$23)closureState[0], (MessageReply)closureState[1]);
        return null;
    }
}
