/*
 * Around-closure that calls failBody with the completion from state slot 0 and the ErrorCode from
 * slot 1; failOnce hands it to the single-call advice.
 */
package org.fenlario.platformservice;

import org.aspectj.runtime.internal.AroundClosure;
import org.fenlario.header.errorcode.ErrorCode;

public class PlatformServiceManager$28$1$AjcClosure5
extends AroundClosure {
    public PlatformServiceManager$28$1$AjcClosure5(Object[] state) { super(state); }
    
    public Object run(Object[] args) {
        Object[] state = this.state;
        PlatformServiceManager$28$1.failBody((PlatformServiceManager$28$1)state[0], (ErrorCode)state[1]);
        return null;
    }
}
