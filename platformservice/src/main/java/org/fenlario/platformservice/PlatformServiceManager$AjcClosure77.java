/*
 * An AspectJ around-closure: it keeps the intercepted call's arguments in its state array and,
 * when the around advice proceeds, passes them to PlatformServiceManager.access$24_aroundBody76.
 */
package org.fenlario.platformservice;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.fenlario.header.core.ReturnValueCompletion;
import org.fenlario.platformservice.driver.PlatformServiceDriver;

public class PlatformServiceManager$AjcClosure77 extends AroundClosure {
  public PlatformServiceManager$AjcClosure77(Object[] args) {
    super(args);
  }

  public Object run(Object[] args) {
    Object[] state = this.state;
    PlatformServiceManager.access$24_aroundBody76(
      (PlatformServiceManager) state[0],
      (String) state[1],
      (PlatformServiceDriver) state[2],
      (String) state[3],
      (ReturnValueCompletion) state[4],
      (JoinPoint) state[5]);
    // run ignores its args parameter and returns null whatever the target does; only the stored
    // state is used.
    return null;
  }
}
