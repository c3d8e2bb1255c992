/*
 * Closure for the single-call advice on failure: it reads the callback and the ErrorCode from
 * state[0] and state[1] and runs the body that fails the outer completion and advances the chain.
 */
package org.fenlario.platformservice;

import org.aspectj.runtime.internal.AroundClosure;
import org.fenlario.header.errorcode.ErrorCode;

public class PlatformServiceManager$12$1$AjcClosure5 extends AroundClosure {

    public PlatformServiceManager$12$1$AjcClosure5(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = super.state;
        PlatformServiceManager$12$1 ajc$this = (PlatformServiceManager$12$1) state[0];
        ErrorCode errorCode = (ErrorCode) state[1];
        PlatformServiceManager$12$1.fail_aroundBody4(ajc$this, errorCode);
        return null;
    }
}
