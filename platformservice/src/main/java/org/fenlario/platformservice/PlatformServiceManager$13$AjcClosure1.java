/*
 * Closure whose run takes the PlatformServiceManager$13 instance from state[0], calls its
 * success_aroundBody0 and returns null.
 */
package org.fenlario.platformservice;

import org.aspectj.runtime.internal.AroundClosure;

public class PlatformServiceManager$13$AjcClosure1 extends AroundClosure {

    public PlatformServiceManager$13$AjcClosure1(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = super.state;
        PlatformServiceManager$13 ajc$this = (PlatformServiceManager$13) state[0];
        PlatformServiceManager$13.success_aroundBody0(ajc$this);
        return null;
    }
}
