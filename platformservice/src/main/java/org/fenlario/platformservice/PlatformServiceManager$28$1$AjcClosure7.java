/*
 * Around-closure that calls failOnce with the completion from state slot 0 and the ErrorCode from
 * slot 1; fail() hands it to the async-backup advice.
 */
package org.fenlario.platformservice;

import org.aspectj.runtime.internal.AroundClosure;
import org.fenlario.header.errorcode.ErrorCode;

public class PlatformServiceManager$28$1$AjcClosure7
extends AroundClosure {
    public PlatformServiceManager$28$1$AjcClosure7(Object[] state) { super(state); }
    
    public Object run(Object[] args) {
        Object[] state = this.state;
        PlatformServiceManager$28$1.failOnce((PlatformServiceManager$28$1)state[0], (ErrorCode)state[1]);
        return null;
    }
}
