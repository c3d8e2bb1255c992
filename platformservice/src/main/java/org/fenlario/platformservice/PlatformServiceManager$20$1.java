/*
 * Forwards an instance inventory or an error unchanged to the wrapped completion. Unlike the
 * neighbouring callbacks, it makes no thread-context or aspect calls, so success and fail run the
 * forward directly on the caller's thread.
 */
package org.fenlario.platformservice;

import org.fenlario.header.core.AsyncBackup;
import org.fenlario.header.core.ReturnValueCompletion;
import org.fenlario.header.errorcode.ErrorCode;
import org.fenlario.platformservice.api.PlatformServiceInstanceInventory;

class PlatformServiceManager$20$1 extends ReturnValueCompletion<PlatformServiceInstanceInventory>
{
    /**
     * Enclosing callback; it is not read here.
     */
    final PlatformServiceManager$20 owner;

    PlatformServiceManager$20$1(PlatformServiceManager$20 owner, AsyncBackup backup, AsyncBackup[] backups, ReturnValueCompletion completion)
    {
        super(backup, backups);

        this.owner = owner;

        this.completion = completion;
    }

    private final ReturnValueCompletion completion;

    public void success(PlatformServiceInstanceInventory returnValue)
    {
        this.completion.success(returnValue);
    }

    public void fail(ErrorCode errorCode)
    {
        this.completion.fail(errorCode);
    }
}
