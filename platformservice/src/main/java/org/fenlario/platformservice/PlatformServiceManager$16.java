/*
 * Relays the outcome of a driver health check back into the manager, using the instance UUID,
 * driver, IP and caller's completion captured at construction. Each callback first runs
 * SetThreadContextAspect's before-advice and then hands a closure to AsyncBackupAspect's around
 * advice. That closure path leads to the aroundBody2 or aroundBody6 layer. That layer hands a
 * second closure to CompletionSingleCallAspect, whose path ends at aroundBody0 or aroundBody4,
 * where the manager is called.
 */
package org.fenlario.platformservice;

import org.fenlario.core.aspect.AsyncBackupAspect;
import org.fenlario.core.aspect.CompletionSingleCallAspect;
import org.fenlario.core.aspect.SetThreadContextAspect;
import org.fenlario.header.HasThreadContextAspect;
import org.fenlario.header.core.AsyncBackup;
import org.fenlario.header.core.Completion;
import org.fenlario.header.core.ReturnValueCompletion;
import org.fenlario.header.errorcode.ErrorCode;
import org.fenlario.platformservice.driver.PlatformServiceDriver;

/**
 * Completion run after driver.checkHealth: success hands on to completeHealthCheckSuccess
 * (access$24) and failure to completeHealthCheckFailure (access$25). Both pass along the caller's completion, so the manager finishes it,
 * not this class.
 */
class PlatformServiceManager$16 extends Completion {
    /**
     * The fields are set once in the constructor and are only read afterwards, by the static
     * bodies, which receive this instance as self.
     */
    private final PlatformServiceDriver driver;
    private final ReturnValueCompletion completion;
    private final String ip;
    private final String instanceUuid;
    final PlatformServiceManager manager;

    /**
     * backup and backups go straight to the Completion superclass, and the other arguments are
     * kept for the success and fail bodies.
     */
    PlatformServiceManager$16(final PlatformServiceManager manager, final AsyncBackup backup, final AsyncBackup[] backups, final String instanceUuid, final PlatformServiceDriver driver, final String ip, final ReturnValueCompletion completion) {
        super(backup, backups);
        this.manager = manager;
        this.instanceUuid = instanceUuid;
        this.driver = driver;
        this.ip = ip;
        this.completion = completion;
        // The HasThreadContextAspect after-advice is called last, after every field has been
        // assigned.
        HasThreadContextAspect.aspectOf().ajc$after$org_fenlario_header_HasThreadContextAspect$1$82d72a2(this);
    }

    @Override
    public void success() {
        SetThreadContextAspect.aspectOf().ajc$before$org_fenlario_core_aspect_SetThreadContextAspect$2$dd2b97fc(this);
        AsyncBackupAspect aspect = AsyncBackupAspect.aspectOf();
        // A one-slot array is enough here because success takes no argument, so only the target is
        // packed.
        Object[] state = new Object[1];
        state[0] = this;
        aspect.ajc$around$org_fenlario_core_aspect_AsyncBackupAspect$1$cecd1872(this,
                new PlatformServiceManager$16$AjcClosure3(state));
    }

    @Override
    public void fail(final ErrorCode errorCode) {
        SetThreadContextAspect.aspectOf().ajc$before$org_fenlario_core_aspect_SetThreadContextAspect$3$2310c27(this);
        AsyncBackupAspect aspect = AsyncBackupAspect.aspectOf();
        // There are two slots: state[0] is this and state[1] is the error code, so the fail
        // argument travels with the target.
        Object[] state = new Object[2];
        state[0] = this;
        state[1] = errorCode;
        aspect.ajc$around$org_fenlario_core_aspect_AsyncBackupAspect$2$22c2a4f1(this,
                new PlatformServiceManager$16$AjcClosure7(state));
    }

    /**
     * The innermost success body forwards the captured UUID, driver, IP and caller completion to
     * the manager through access$24.
     */
    static final void success_aroundBody0(PlatformServiceManager$16 self) {
        PlatformServiceManager.access$24(self.manager, self.instanceUuid, self.driver, self.ip, self.completion);
    }

    /**
     * The middle success layer wraps success_aroundBody0 in CompletionSingleCallAspect's around
     * advice, so the body runs only if that advice proceeds.
     */
    static final void success_aroundBody2(PlatformServiceManager$16 self) {
        CompletionSingleCallAspect aspect = CompletionSingleCallAspect.aspectOf();
        Object[] state = new Object[1];
        state[0] = self;
        aspect.ajc$around$org_fenlario_core_aspect_CompletionSingleCallAspect$1$cecd1872(self,
                new PlatformServiceManager$16$AjcClosure1(state));
    }

    /**
     * The innermost failure body passes the UUID, the error code and the completion to access$25;
     * the driver and IP are not used on this path.
     */
    static final void fail_aroundBody4(PlatformServiceManager$16 self, ErrorCode errorCode) {
        PlatformServiceManager.access$25(self.manager, self.instanceUuid, errorCode, self.completion);
    }

    /**
     * The middle failure layer mirrors success_aroundBody2 but also carries the error code in
     * state[1].
     */
    static final void fail_aroundBody6(PlatformServiceManager$16 self, ErrorCode errorCode) {
        CompletionSingleCallAspect aspect = CompletionSingleCallAspect.aspectOf();
        Object[] state = new Object[2];
        state[0] = self;
        state[1] = errorCode;
        aspect.ajc$around$org_fenlario_core_aspect_CompletionSingleCallAspect$2$4b6fbdf7(self,
                new PlatformServiceManager$16$AjcClosure5(state));
    }
}
