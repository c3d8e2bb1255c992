package org.fenlario.platformservice;

import org.aspectj.runtime.internal.AroundClosure;
import org.fenlario.header.errorcode.ErrorCode;

public class PlatformServiceManager$16$AjcClosure5 extends AroundClosure {
  public PlatformServiceManager$16$AjcClosure5(Object[] args) {
    super(args);
  }

  public Object run(Object[] args) {
    Object[] state = this.state;
    // The target comes from state index 0 and the error from captured state index 1.
    PlatformServiceManager$16.fail_aroundBody4((PlatformServiceManager$16)state[0], (ErrorCode)state[1]);
    return null;
  }
}
