/*
 * Carries the callback and error from PlatformServiceManager$11.fail() into the async backup
 * advice, which proceeds by calling run.
 */
package org.fenlario.platformservice;

import org.aspectj.runtime.internal.AroundClosure;
import org.fenlario.header.errorcode.ErrorCode;

public class PlatformServiceManager$11$AjcClosure7 extends AroundClosure {

    public PlatformServiceManager$11$AjcClosure7(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = super.state;
        PlatformServiceManager$11 ajc$this = (PlatformServiceManager$11) state[0];
        // Index 1 matches the array fail() builds as {this, errorCode}.
        ErrorCode code = (ErrorCode) state[1];
        // Runs the guarded failure wrapper, which reaches the plain body through AjcClosure5.
        PlatformServiceManager$11.fail_aroundBody6(ajc$this, code);
        return null;
    }
}
