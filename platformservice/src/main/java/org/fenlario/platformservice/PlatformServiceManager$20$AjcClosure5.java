/*
 * Closure the single-call aspect proceeds into on failure. run takes the callback from state[0]
 * and the ErrorCode from state[1], then calls fail_aroundBody4.
 */
package org.fenlario.platformservice;

import org.aspectj.runtime.internal.AroundClosure;
import org.fenlario.header.errorcode.ErrorCode;

public class PlatformServiceManager$20$AjcClosure5 extends AroundClosure { 

    public PlatformServiceManager$20$AjcClosure5(Object[] args) { 
        super(args); 
    } 

    public Object run(Object[] args) { 
        Object[] state = this.state;
        PlatformServiceManager$20.fail_aroundBody4((PlatformServiceManager$20)state[0], (ErrorCode)state[1]);
        return null;
    }
}
