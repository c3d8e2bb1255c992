package org.fenlario.platformservice;

import org.aspectj.runtime.internal.AroundClosure;
import org.fenlario.header.message.MessageReply;

public class UploadPlatformServicePackageLongJobCallBackAjcClosure1 extends AroundClosure {
    public UploadPlatformServicePackageLongJobCallBackAjcClosure1(Object[] args) {
        super(args);
    }

    /**
     * Takes the callback from state slot 0 and the reply from state slot 1, then runs
     * handleReply.
     */
    public Object run(Object[] args) {
        Object[] state = super.state;
        UploadPlatformServicePackageLongJobCallBack.handleReply((UploadPlatformServicePackageLongJobCallBack) state[0], (MessageReply) state[1]);
        return null;
    }
}
