/*
 * Around-advice closure that, when the aspect proceeds, takes the callback and its MessageReply
 * from the state array, runs the callback's reply handling and returns null.
 */
package org.fenlario.platformservice;

import org.aspectj.runtime.internal.AroundClosure;
import org.fenlario.header.message.MessageReply;

public class PlatformServiceManager$10$AjcClosure1 extends AroundClosure {

    public PlatformServiceManager$10$AjcClosure1(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = super.state;
        PlatformServiceManager$10 ajc$this = (PlatformServiceManager$10) state[0];
        // The reply sits at index 1 because PlatformServiceManager$10.run packs the array as
        // {this, reply}.
        MessageReply reply = (MessageReply) state[1];
        PlatformServiceManager$10.run_aroundBody0(ajc$this, reply);
        return null;
    }
}
