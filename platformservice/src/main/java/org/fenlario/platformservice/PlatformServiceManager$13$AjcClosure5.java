package org.fenlario.platformservice;

import org.aspectj.runtime.internal.AroundClosure;
import org.fenlario.header.errorcode.ErrorCode;

/**
 * Index 0 of the captured state is the completion and index 1 the error that
 * fail_aroundBody6 put there.
 */
public class PlatformServiceManager$13$AjcClosure5 extends AroundClosure {
  public PlatformServiceManager$13$AjcClosure5(Object[] args) {
    super(args);
  }

  public Object run(Object[] args) {
    // The error must stay at state index 1 to match the two-slot array built in fail_aroundBody6.
    Object[] state = this.state;
    PlatformServiceManager$13.fail_aroundBody4((PlatformServiceManager$13)state[0], (ErrorCode)state[1]);
    return null;
  }
}
