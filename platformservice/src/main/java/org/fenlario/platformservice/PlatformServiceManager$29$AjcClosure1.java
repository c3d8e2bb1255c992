/*
 * Around-closure that calls PlatformServiceManager$29.runBody with the callback from state slot 0
 * and the MessageReply from slot 1, returning null.
 */
package org.fenlario.platformservice;

import org.aspectj.runtime.internal.AroundClosure;
import org.fenlario.header.message.MessageReply;

public class PlatformServiceManager$29$AjcClosure1
extends AroundClosure {
    public PlatformServiceManager$29$AjcClosure1(Object[] state) { super(state); }
    
    public Object run(Object[] args) {
        Object[] state = this.state;
        PlatformServiceManager$29.runBody((PlatformServiceManager$29)state[0], (MessageReply)state[1]);
        return null;
    }
}
