/*
 * Closure the single-call aspect proceeds into on success. run takes the callback from state[0]
 * and calls success_aroundBody0, the removal body.
 */
package org.fenlario.platformservice;

import org.aspectj.runtime.internal.AroundClosure;

public class PlatformServiceManager$20$AjcClosure1 extends AroundClosure { 

    public PlatformServiceManager$20$AjcClosure1(Object[] args) { 
        super(args); 
    } 

    public Object run(Object[] args) { 
        Object[] state = this.state;
        PlatformServiceManager$20.success_aroundBody0((PlatformServiceManager$20)state[0]);
        return null;
    }
}
