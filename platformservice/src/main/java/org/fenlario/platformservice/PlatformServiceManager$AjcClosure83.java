/*
 * An AspectJ around-closure whose run casts the stored state and calls
 * PlatformServiceManager.access$27_aroundBody82 with it, returning null.
 */
package org.fenlario.platformservice;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.fenlario.header.core.ReturnValueCompletion;

public class PlatformServiceManager$AjcClosure83 extends AroundClosure {
  public PlatformServiceManager$AjcClosure83(Object[] args) {
    super(args);
  }

  public Object run(Object[] args) {
    Object[] state = this.state;
    // PlatformServiceInstanceVO needs no import because it is in this package.
    PlatformServiceManager.access$27_aroundBody82(
      (PlatformServiceManager) state[0],
      (PlatformServiceInstanceVO) state[1],
      (ReturnValueCompletion) state[2],
      (JoinPoint) state[3]);
    return null;
  }
}
