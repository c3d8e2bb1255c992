/*
 * An AspectJ around-closure that forwards its stored manager, instance record, String and
 * Completion to PlatformServiceManager.access$30_aroundBody84 when the around advice proceeds.
 */
package org.fenlario.platformservice;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.fenlario.header.core.Completion;

public class PlatformServiceManager$AjcClosure85 extends AroundClosure {
  public PlatformServiceManager$AjcClosure85(Object[] args) {
    super(args);
  }

  public Object run(Object[] args) {
    Object[] state = this.state;
    // The join point is always the last slot, after the call's own arguments.
    PlatformServiceManager.access$30_aroundBody84(
      (PlatformServiceManager) state[0],
      (PlatformServiceInstanceVO) state[1],
      (String) state[2],
      (Completion) state[3],
      (JoinPoint) state[4]);
    return null;
  }
}
