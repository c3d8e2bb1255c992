/*
 * Lets the async backup advice run the upload callback's reply handling, by calling handleReply
 * with the callback in state slot 0 and the reply in slot 1.
 */
package org.fenlario.platformservice;

import org.aspectj.runtime.internal.AroundClosure;
import org.fenlario.header.message.MessageReply;

public class UploadPlatformServicePackageUploadCallBackAjcClosure1 extends AroundClosure {
    public UploadPlatformServicePackageUploadCallBackAjcClosure1(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = super.state;
        UploadPlatformServicePackageUploadCallBack.handleReply((UploadPlatformServicePackageUploadCallBack) state[0], (MessageReply) state[1]);
        // handleReply is void, so null fills the Object result that run must return.
        return null;
    }
}
