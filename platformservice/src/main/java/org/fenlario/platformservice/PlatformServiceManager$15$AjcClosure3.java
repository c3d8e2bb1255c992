/*
 * Outer closure for the health-check task: it passes the task at state index 0 and the chain at
 * index 1 to run_aroundBody2, which adds the LogSafeAspect layer.
 */
package org.fenlario.platformservice;

import org.aspectj.runtime.internal.AroundClosure;
import org.fenlario.core.thread.SyncTaskChain;

public class PlatformServiceManager$15$AjcClosure3 extends AroundClosure {
  public PlatformServiceManager$15$AjcClosure3(Object[] args) {
    super(args);
  }

  public Object run(Object[] args) {
    Object[] state = this.state;
    PlatformServiceManager$15.run_aroundBody2((PlatformServiceManager$15)state[0], (SyncTaskChain)state[1]);
    return null;
  }
}
