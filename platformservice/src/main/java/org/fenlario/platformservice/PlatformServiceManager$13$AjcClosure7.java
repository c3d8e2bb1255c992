/*
 * Runs the failure path of PlatformServiceManager$13 for around advice, taking the completion from
 * captured state index 0 and the error from index 1 and handing both to fail_aroundBody6.
 */
package org.fenlario.platformservice;

import org.aspectj.runtime.internal.AroundClosure;
import org.fenlario.header.errorcode.ErrorCode;

public class PlatformServiceManager$13$AjcClosure7 extends AroundClosure {
  public PlatformServiceManager$13$AjcClosure7(Object[] args) {
    super(args);
  }

  public Object run(Object[] args) {
    Object[] state = this.state;
    PlatformServiceManager$13.fail_aroundBody6((PlatformServiceManager$13)state[0], (ErrorCode)state[1]);
    return null;
  }
}
