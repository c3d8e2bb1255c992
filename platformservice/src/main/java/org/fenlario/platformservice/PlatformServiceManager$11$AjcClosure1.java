/*
 * Closure run when the single-call advice proceeds on success: it takes the SSH-wait completion
 * from state[0] and runs the body that starts the install stage.
 */
package org.fenlario.platformservice;

import org.aspectj.runtime.internal.AroundClosure;

public class PlatformServiceManager$11$AjcClosure1 extends AroundClosure {

    public PlatformServiceManager$11$AjcClosure1(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = super.state;
        PlatformServiceManager$11 ajc$this = (PlatformServiceManager$11) state[0];
        PlatformServiceManager$11.success_aroundBody0(ajc$this);
        return null;
    }
}
