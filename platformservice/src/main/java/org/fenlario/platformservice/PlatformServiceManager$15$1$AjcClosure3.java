/*
 * Outer success closure: it passes the completion at state index 0 and the inventory at index 1 to
 * success_aroundBody2, which adds the CompletionSingleCallAspect layer.
 */
package org.fenlario.platformservice;

import org.aspectj.runtime.internal.AroundClosure;
import org.fenlario.platformservice.api.PlatformServiceInstanceInventory;

public class PlatformServiceManager$15$1$AjcClosure3 extends AroundClosure {
  public PlatformServiceManager$15$1$AjcClosure3(Object[] args) {
    super(args);
  }

  public Object run(Object[] args) {
    Object[] state = this.state;
    PlatformServiceManager$15$1.success_aroundBody2((PlatformServiceManager$15$1)state[0], (PlatformServiceInstanceInventory)state[1]);
    return null;
  }
}
