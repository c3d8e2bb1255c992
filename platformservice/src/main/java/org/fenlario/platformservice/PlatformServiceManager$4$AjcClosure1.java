package org.fenlario.platformservice;

import org.aspectj.runtime.internal.AroundClosure;
import org.fenlario.header.message.MessageReply;

/**
 * Forwards to PlatformServiceManager$4.runBody with the target from state slot 0 and the reply from state
 * slot 1.
 */
public class PlatformServiceManager$4$AjcClosure1
extends AroundClosure {
    public PlatformServiceManager$4$AjcClosure1(Object[] state) { super(state); }
    
    public Object run(Object[] args) {
        Object[] state = this.state;
        PlatformServiceManager$4.runBody((PlatformServiceManager$4)state[0], (MessageReply)state[1]);
        return null;
    }
}
