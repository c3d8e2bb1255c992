/*
 * An AspectJ around-closure that passes its six stored values to
 * PlatformServiceManager.lambda$7_aroundBody92 when the around advice proceeds.
 */
package org.fenlario.platformservice;

import java.util.concurrent.atomic.AtomicReference;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.fenlario.header.core.ReturnValueCompletion;
import org.fenlario.header.errorcode.ErrorCode;

public class PlatformServiceManager$AjcClosure93 extends AroundClosure {
  public PlatformServiceManager$AjcClosure93(Object[] args) {
    super(args);
  }

  public Object run(Object[] args) {
    Object[] state = this.state;
    // The raw AtomicReference cast carries no element type, so a wrong content type shows up only
    // where the value is read.
    PlatformServiceManager.lambda$7_aroundBody92(
      (PlatformServiceManager) state[0],
      (String) state[1],
      (AtomicReference) state[2],
      (ReturnValueCompletion) state[3],
      (ErrorCode) state[4],
      (JoinPoint) state[5]);
    return null;
  }
}
