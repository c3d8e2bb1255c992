/*
 * Closure whose run takes the callback from state[0], casts it to PlatformServiceManager$21, calls
 * its success_aroundBody0 body and returns null.
 */
package org.fenlario.platformservice;

import org.aspectj.runtime.internal.AroundClosure;

public class PlatformServiceManager$21$AjcClosure1 extends AroundClosure { 

    public PlatformServiceManager$21$AjcClosure1(Object[] args) { 
        super(args); 
    } 

    public Object run(Object[] args) { 
        Object[] state = this.state;
        PlatformServiceManager$21.success_aroundBody0((PlatformServiceManager$21)state[0]);
        return null;
    }
}
