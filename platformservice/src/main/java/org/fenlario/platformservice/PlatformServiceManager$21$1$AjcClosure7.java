/*
 * Closure the async backup aspect proceeds into on failure. run calls fail_aroundBody6 with the
 * saved callback and error, adding the single-call aspect layer.
 */
package org.fenlario.platformservice;

import org.aspectj.runtime.internal.AroundClosure;
import org.fenlario.header.errorcode.ErrorCode;

public class PlatformServiceManager$21$1$AjcClosure7 extends AroundClosure { 

    public PlatformServiceManager$21$1$AjcClosure7(Object[] args) { 
        super(args); 
    } 

    public Object run(Object[] args) { 
        Object[] state = this.state;
        PlatformServiceManager$21$1.fail_aroundBody6((PlatformServiceManager$21$1)state[0], (ErrorCode)state[1]);
        return null;
    }
}
