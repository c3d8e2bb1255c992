/*
 * Closure the async backup aspect proceeds into on success. run calls success_aroundBody2, which
 * adds the single-call aspect layer around the attach body.
 */
package org.fenlario.platformservice;

import org.aspectj.runtime.internal.AroundClosure;

public class PlatformServiceManager$21$1$AjcClosure3 extends AroundClosure { 

    public PlatformServiceManager$21$1$AjcClosure3(Object[] args) { 
        super(args); 
    } 

    public Object run(Object[] args) { 
        Object[] state = this.state;
        PlatformServiceManager$21$1.success_aroundBody2((PlatformServiceManager$21$1)state[0]);
        return null;
    }
}
