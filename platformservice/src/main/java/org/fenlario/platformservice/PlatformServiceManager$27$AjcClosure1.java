/*
 * Around-advice closure for PlatformServiceManager$27. Its run ignores its args, passes the
 * captured callback and MessageReply to runBody, and returns null.
 */
package org.fenlario.platformservice;

import org.aspectj.runtime.internal.AroundClosure;
import org.fenlario.header.message.MessageReply;

public class PlatformServiceManager$27$AjcClosure1 extends AroundClosure
{

    public PlatformServiceManager$27$AjcClosure1(Object args[])
    {
        super(args);
    }

    public Object run(Object args[])
    {
        Object closureState[] = state;
        PlatformServiceManager$27.runBody((PlatformServiceManager$27)closureState[0], (MessageReply)closureState[1]);
        return null;
    }
}
