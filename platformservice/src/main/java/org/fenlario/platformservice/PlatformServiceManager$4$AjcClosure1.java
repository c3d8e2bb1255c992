package org.fenlario.platformservice;

import org.aspectj.runtime.internal.AroundClosure;
import org.fenlario.header.message.MessageReply;

/**
 * Forwards to PlatformServiceManager$4.runBody with the target from args and the reply from state
 * slot 1.
 */
public class PlatformServiceManager$4$AjcClosure1
extends AroundClosure {
    public PlatformServiceManager$4$AjcClosure1(Object[] state) { super(state); }
    
    public Object run(Object[] args) {
        Object[] state = (Object[]) this.state;
        PlatformServiceManager$4.runBody((PlatformServiceManager$4)state[0], (MessageReply)state[1]);
        return null;
    }
}
