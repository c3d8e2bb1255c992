/*
 * Outer failure closure: it passes the completion at state index 0 and the error at index 1 to
 * fail_aroundBody6, the CompletionSingleCallAspect layer.
 */
package org.fenlario.platformservice;

import org.aspectj.runtime.internal.AroundClosure;
import org.fenlario.header.errorcode.ErrorCode;

public class PlatformServiceManager$15$1$AjcClosure7 extends AroundClosure {
  public PlatformServiceManager$15$1$AjcClosure7(Object[] args) {
    super(args);
  }

  public Object run(Object[] args) {
    Object[] state = this.state;
    PlatformServiceManager$15$1.fail_aroundBody6((PlatformServiceManager$15$1)state[0], (ErrorCode)state[1]);
    return null;
  }
}
