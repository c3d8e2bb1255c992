package org.fenlario.platformservice;

import org.aspectj.runtime.internal.AroundClosure;
import org.fenlario.header.message.MessageReply;

public class PlatformServiceManager$19$AjcClosure1 extends AroundClosure { 

    public PlatformServiceManager$19$AjcClosure1(Object[] args) { 
        super(args); 
    } 

    public Object run(Object[] args) { 
        Object[] state = this.state;
        // Runs the reply body. state[0] is the callback and state[1] is the MessageReply given to
        // run().
        PlatformServiceManager$19.run_aroundBody0((PlatformServiceManager$19)state[0], (MessageReply)state[1]);
        return null;
    }
}
