/*
 * Innermost failure closure: it takes the completion from state index 0 and the error from index 1
 * and calls fail_aroundBody4, which publishes the error event.
 */
package org.fenlario.platformservice;

import org.aspectj.runtime.internal.AroundClosure;
import org.fenlario.header.errorcode.ErrorCode;

public class PlatformServiceManager$15$1$AjcClosure5 extends AroundClosure {
  public PlatformServiceManager$15$1$AjcClosure5(Object[] args) {
    super(args);
  }

  public Object run(Object[] args) {
    Object[] state = this.state;
    PlatformServiceManager$15$1.fail_aroundBody4((PlatformServiceManager$15$1)state[0], (ErrorCode)state[1]);
    return null;
  }
}
