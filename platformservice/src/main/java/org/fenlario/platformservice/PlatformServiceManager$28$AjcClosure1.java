/*
 * Around-closure that calls runBody with the task from state slot 0 and the SyncTaskChain from
 * slot 1; runLogSafe hands it to the log-safe advice.
 */
package org.fenlario.platformservice;

import org.aspectj.runtime.internal.AroundClosure;
import org.fenlario.core.thread.SyncTaskChain;

public class PlatformServiceManager$28$AjcClosure1
extends AroundClosure {
    public PlatformServiceManager$28$AjcClosure1(Object[] state) { super(state); }
    
    public Object run(Object[] args) {
        Object[] state = this.state;
        PlatformServiceManager$28.runBody((PlatformServiceManager$28)state[0], (SyncTaskChain)state[1]);
        return null;
    }
}
