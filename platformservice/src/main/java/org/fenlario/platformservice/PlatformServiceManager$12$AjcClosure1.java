/*
 * Closure run when the log-safe advice proceeds: it reads the task and its SyncTaskChain from the
 * state array and runs the task body that starts the install and health check.
 */
package org.fenlario.platformservice;

import org.aspectj.runtime.internal.AroundClosure;
import org.fenlario.core.thread.SyncTaskChain;

public class PlatformServiceManager$12$AjcClosure1 extends AroundClosure {

    public PlatformServiceManager$12$AjcClosure1(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = super.state;
        PlatformServiceManager$12 ajc$this = (PlatformServiceManager$12) state[0];
        SyncTaskChain chain = (SyncTaskChain) state[1];
        PlatformServiceManager$12.run_aroundBody0(ajc$this, chain);
        return null;
    }
}
