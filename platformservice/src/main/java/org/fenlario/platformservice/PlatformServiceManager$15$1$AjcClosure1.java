/*
 * Proceeds to the plain success body of PlatformServiceManager$15$1: it casts state index 0 to the
 * completion and index 1 to the returned inventory, then calls success_aroundBody0.
 */
package org.fenlario.platformservice;

import org.aspectj.runtime.internal.AroundClosure;
import org.fenlario.platformservice.api.PlatformServiceInstanceInventory;

public class PlatformServiceManager$15$1$AjcClosure1 extends AroundClosure {
  public PlatformServiceManager$15$1$AjcClosure1(Object[] args) {
    super(args);
  }

  public Object run(Object[] args) {
    Object[] state = this.state;
    PlatformServiceManager$15$1.success_aroundBody0((PlatformServiceManager$15$1)state[0], (PlatformServiceInstanceInventory)state[1]);
    return null;
  }
}
