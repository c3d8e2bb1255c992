package org.fenlario.platformservice;

import org.aspectj.runtime.internal.AroundClosure;
import org.fenlario.core.thread.SyncTaskChain;

public class PlatformServiceManager$17$AjcClosure3 extends AroundClosure {
    public PlatformServiceManager$17$AjcClosure3(Object[] array) {
        super(array);
    }

    /**
     * The target comes from state[0] and the chain from state[1]; this leads to run_aroundBody2,
     * the LogSafeAspect layer.
     */
    public Object run(Object[] objects) {
        Object[] state = this.state;
        PlatformServiceManager$17.run_aroundBody2(((PlatformServiceManager$17) state[0]), ((SyncTaskChain) state[1]));
        return null;
    }
}
