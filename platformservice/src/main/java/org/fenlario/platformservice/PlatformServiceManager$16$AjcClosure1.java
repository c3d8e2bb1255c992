package org.fenlario.platformservice;

import org.aspectj.runtime.internal.AroundClosure;

public class PlatformServiceManager$16$AjcClosure1 extends AroundClosure {
  public PlatformServiceManager$16$AjcClosure1(Object[] args) {
    super(args);
  }

  public Object run(Object[] args) {
    Object[] state = this.state;
    // Success takes no value, so only the target at state index 0 is used.
    PlatformServiceManager$16.success_aroundBody0((PlatformServiceManager$16)state[0]);
    return null;
  }
}
