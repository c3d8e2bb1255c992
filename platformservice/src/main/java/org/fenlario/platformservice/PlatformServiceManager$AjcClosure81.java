/*
 * An AspectJ around-closure that, when the around advice proceeds, unpacks its four state slots
 * and forwards them to PlatformServiceManager.access$26_aroundBody80.
 */
package org.fenlario.platformservice;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.fenlario.header.core.ReturnValueCompletion;
import org.fenlario.platformservice.api.APIUndeployPlatformServiceMsg;

public class PlatformServiceManager$AjcClosure81 extends AroundClosure {
  public PlatformServiceManager$AjcClosure81(Object[] args) {
    super(args);
  }

  public Object run(Object[] args) {
    Object[] state = this.state;
    // Slots hold the manager, the undeploy message, the completion and the join point, in that
    // order.
    PlatformServiceManager.access$26_aroundBody80(
      (PlatformServiceManager) state[0],
      (APIUndeployPlatformServiceMsg) state[1],
      (ReturnValueCompletion) state[2],
      (JoinPoint) state[3]);
    return null;
  }
}
