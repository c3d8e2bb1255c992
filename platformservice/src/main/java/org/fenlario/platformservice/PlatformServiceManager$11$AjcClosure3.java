/*
 * Closure for the async-backup advice on success: it takes the completion from state[0] and runs
 * success_aroundBody2, which adds the single-call guard.
 */
package org.fenlario.platformservice;

import org.aspectj.runtime.internal.AroundClosure;

public class PlatformServiceManager$11$AjcClosure3 extends AroundClosure {

    public PlatformServiceManager$11$AjcClosure3(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = super.state;
        PlatformServiceManager$11 ajc$this = (PlatformServiceManager$11) state[0];
        PlatformServiceManager$11.success_aroundBody2(ajc$this);
        return null;
    }
}
