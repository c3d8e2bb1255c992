package org.fenlario.platformservice;

import org.aspectj.runtime.internal.AroundClosure;
import org.fenlario.header.message.MessageReply;

public class UploadPlatformServicePackageImportCallBackAjcClosure1 extends AroundClosure {
    public UploadPlatformServicePackageImportCallBackAjcClosure1(Object[] args) {
        super(args);
    }

    /**
     * Runs handleReply with the callback from state slot 0 and the import reply from state
     * slot 1.
     */
    public Object run(Object[] args) {
        Object[] state = super.state;
        UploadPlatformServicePackageImportCallBack.handleReply((UploadPlatformServicePackageImportCallBack) state[0], (MessageReply) state[1]);
        return null;
    }
}
