/*
 * Closure that, when advice proceeds through it, calls
 * PlatformServiceManager$16.success_aroundBody2 with the target captured at construction.
 */
package org.fenlario.platformservice;

import org.aspectj.runtime.internal.AroundClosure;

public class PlatformServiceManager$16$AjcClosure3 extends AroundClosure {
  public PlatformServiceManager$16$AjcClosure3(Object[] args) {
    super(args);
  }

  public Object run(Object[] args) {
    Object[] state = this.state;
    // Only the target at state index 0 is read.
    PlatformServiceManager$16.success_aroundBody2((PlatformServiceManager$16)state[0]);
    // Always yields null, so advice proceeding through this closure gets no value back.
    return null;
  }
}
