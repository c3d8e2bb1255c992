/*
 * Closure the single-call aspect proceeds into on success. run takes the callback from state[0]
 * and calls success_aroundBody0, which attaches the schedule.
 */
package org.fenlario.platformservice;

import org.aspectj.runtime.internal.AroundClosure;

public class PlatformServiceManager$21$1$AjcClosure1 extends AroundClosure { 

    public PlatformServiceManager$21$1$AjcClosure1(Object[] args) { 
        super(args); 
    } 

    public Object run(Object[] args) { 
        Object[] state = this.state;
        PlatformServiceManager$21$1.success_aroundBody0((PlatformServiceManager$21$1)state[0]);
        return null;
    }
}
