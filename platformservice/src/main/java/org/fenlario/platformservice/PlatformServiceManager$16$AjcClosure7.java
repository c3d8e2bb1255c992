package org.fenlario.platformservice;

import org.aspectj.runtime.internal.AroundClosure;
import org.fenlario.header.errorcode.ErrorCode;

public class PlatformServiceManager$16$AjcClosure7 extends AroundClosure {
  public PlatformServiceManager$16$AjcClosure7(Object[] args) {
    super(args);
  }

  public Object run(Object[] args) {
    Object[] state = this.state;
    // The error at captured state index 1 is passed on along with the target from state index 0.
    PlatformServiceManager$16.fail_aroundBody6((PlatformServiceManager$16)state[0], (ErrorCode)state[1]);
    return null;
  }
}
