/*
 * Closure whose run takes the callback from state[0] and the ErrorCode from state[1], calls
 * fail_aroundBody4 of PlatformServiceManager$21 and returns null.
 */
package org.fenlario.platformservice;

import org.aspectj.runtime.internal.AroundClosure;
import org.fenlario.header.errorcode.ErrorCode;

public class PlatformServiceManager$21$AjcClosure5 extends AroundClosure { 

    public PlatformServiceManager$21$AjcClosure5(Object[] args) { 
        super(args); 
    } 

    public Object run(Object[] args) { 
        Object[] state = this.state;
        PlatformServiceManager$21.fail_aroundBody4((PlatformServiceManager$21)state[0], (ErrorCode)state[1]);
        return null;
    }
}
