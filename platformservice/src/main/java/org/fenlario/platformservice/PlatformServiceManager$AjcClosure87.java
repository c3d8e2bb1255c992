/*
 * An AspectJ around-closure that hands two stored Strings and a Completion to
 * PlatformServiceManager.access$31_aroundBody86 when the around advice proceeds.
 */
package org.fenlario.platformservice;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.fenlario.header.core.Completion;

public class PlatformServiceManager$AjcClosure87 extends AroundClosure {
  public PlatformServiceManager$AjcClosure87(Object[] args) {
    super(args);
  }

  public Object run(Object[] args) {
    Object[] state = this.state;
    // Both String slots cast alike, so an array with the two swapped would pass unnoticed at run
    // time.
    PlatformServiceManager.access$31_aroundBody86(
      (PlatformServiceManager) state[0],
      (String) state[1],
      (String) state[2],
      (Completion) state[3],
      (JoinPoint) state[4]);
    return null;
  }
}
