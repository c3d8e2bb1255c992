/*
 * Closure for the failure path of the inventory-forwarding callback. run takes the callback from
 * state[0] and the ErrorCode from state[1], then calls the plain body fail_aroundBody4.
 */
package org.fenlario.platformservice;

import org.aspectj.runtime.internal.AroundClosure;
import org.fenlario.header.errorcode.ErrorCode;

public class PlatformServiceManager$19$1$AjcClosure5 extends AroundClosure { 

    public PlatformServiceManager$19$1$AjcClosure5(Object[] args) { 
        super(args); 
    } 

    public Object run(Object[] args) { 
        Object[] state = this.state;
        PlatformServiceManager$19$1.fail_aroundBody4((PlatformServiceManager$19$1)state[0], (ErrorCode)state[1]);
        return null;
    }
}
