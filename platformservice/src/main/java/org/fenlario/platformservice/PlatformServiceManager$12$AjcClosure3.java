/*
 * Closure for the async-backup advice around the task's run: it reads the task and the chain from
 * state[0] and state[1] and runs run_aroundBody2, which adds the log-safe wrapper.
 */
package org.fenlario.platformservice;

import org.aspectj.runtime.internal.AroundClosure;
import org.fenlario.core.thread.SyncTaskChain;

public class PlatformServiceManager$12$AjcClosure3 extends AroundClosure {

    public PlatformServiceManager$12$AjcClosure3(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = super.state;
        PlatformServiceManager$12 ajc$this = (PlatformServiceManager$12) state[0];
        SyncTaskChain taskChain = (SyncTaskChain) state[1];
        PlatformServiceManager$12.run_aroundBody2(ajc$this, taskChain);
        return null;
    }
}
