package org.fenlario.platformservice;

import org.aspectj.runtime.internal.AroundClosure;
import org.fenlario.core.thread.SyncTaskChain;

/**
 * Handed to the async-backup advice in run(). It goes on to runLogSafe with the same task and chain.
 */
public class PlatformServiceManager$28$AjcClosure3
extends AroundClosure {
    public PlatformServiceManager$28$AjcClosure3(Object[] state) { super(state); }
    
    public Object run(Object[] args) {
        Object[] state = this.state;
        PlatformServiceManager$28.runLogSafe((PlatformServiceManager$28)state[0], (SyncTaskChain)state[1]);
        return null;
    }
}
