package org.fenlario.platformservice;

import org.aspectj.runtime.internal.AroundClosure;
import org.fenlario.header.errorcode.ErrorCode;

public class PlatformServiceManager$17$1$AjcClosure5 extends AroundClosure {
    public PlatformServiceManager$17$1$AjcClosure5(Object[] array) {
        super(array);
    }

    /**
     * The target comes from state[0] and the error from state[1]; this leads to
     * fail_aroundBody4, the innermost body.
     */
    public Object run(Object[] objects) {
        Object[] state = this.state;
        PlatformServiceManager$17$1.fail_aroundBody4(((PlatformServiceManager$17$1) state[0]), ((ErrorCode) state[1]));
        return null;
    }
}
