/*
 * Closure for the single-call advice on failure: it unpacks the completion and the ErrorCode from
 * the state array and runs the body that marks the instance failed at WaitSsh.
 */
package org.fenlario.platformservice;

import org.aspectj.runtime.internal.AroundClosure;
import org.fenlario.header.errorcode.ErrorCode;

public class PlatformServiceManager$11$AjcClosure5 extends AroundClosure {

    public PlatformServiceManager$11$AjcClosure5(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = super.state;
        PlatformServiceManager$11 ajc$this = (PlatformServiceManager$11) state[0];
        ErrorCode errorCode = (ErrorCode) state[1];
        PlatformServiceManager$11.fail_aroundBody4(ajc$this, errorCode);
        return null;
    }
}
