/*
 * An AspectJ around-closure that forwards a stored completion and AtomicReference to
 * PlatformServiceManager.lambda$6_aroundBody90 when the around advice proceeds.
 */
package org.fenlario.platformservice;

import java.util.concurrent.atomic.AtomicReference;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.fenlario.header.core.ReturnValueCompletion;

public class PlatformServiceManager$AjcClosure91 extends AroundClosure {
  public PlatformServiceManager$AjcClosure91(Object[] args) {
    super(args);
  }

  public Object run(Object[] args) {
    Object[] state = this.state;
    // Unlike the other closures, slot 0 is the completion, not a manager, because this target is
    // called without one.
    PlatformServiceManager.lambda$6_aroundBody90(
      (ReturnValueCompletion) state[0],
      (AtomicReference) state[1],
      (JoinPoint) state[2]);
    return null;
  }
}
