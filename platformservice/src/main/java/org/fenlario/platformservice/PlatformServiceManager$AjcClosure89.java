/*
 * An AspectJ around-closure that passes the stored delete-package message and Completion to
 * PlatformServiceManager.access$32_aroundBody88 when the around advice proceeds.
 */
package org.fenlario.platformservice;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.fenlario.header.core.Completion;
import org.fenlario.platformservice.api.APIDeletePlatformServicePackageMsg;

public class PlatformServiceManager$AjcClosure89 extends AroundClosure {
  public PlatformServiceManager$AjcClosure89(Object[] args) {
    super(args);
  }

  public Object run(Object[] args) {
    Object[] state = this.state;
    PlatformServiceManager.access$32_aroundBody88(
      (PlatformServiceManager) state[0],
      (APIDeletePlatformServicePackageMsg) state[1],
      (Completion) state[2],
      (JoinPoint) state[3]);
    // The run method always returns null and never reads its args parameter.
    return null;
  }
}
