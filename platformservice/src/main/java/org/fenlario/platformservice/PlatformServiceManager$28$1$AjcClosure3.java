/*
 * Around-closure that calls successOnce on the completion in state slot 0; success() hands it to
 * the async-backup advice.
 */
package org.fenlario.platformservice;

import org.aspectj.runtime.internal.AroundClosure;

public class PlatformServiceManager$28$1$AjcClosure3
extends AroundClosure {
    public PlatformServiceManager$28$1$AjcClosure3(Object[] state) { super(state); }
    
    public Object run(Object[] args) {
        Object[] state = this.state;
        PlatformServiceManager$28$1.successOnce((PlatformServiceManager$28$1)state[0]);
        return null;
    }
}
