/*
 * Inner closure for the health-check task: it takes the task from state index 0 and the chain from
 * index 1 and runs run_aroundBody0, which starts the check.
 */
package org.fenlario.platformservice;

import org.aspectj.runtime.internal.AroundClosure;
import org.fenlario.core.thread.SyncTaskChain;

public class PlatformServiceManager$15$AjcClosure1 extends AroundClosure {
  public PlatformServiceManager$15$AjcClosure1(Object[] args) {
    super(args);
  }

  public Object run(Object[] args) {
    Object[] state = this.state;
    PlatformServiceManager$15.run_aroundBody0((PlatformServiceManager$15)state[0], (SyncTaskChain)state[1]);
    return null;
  }
}
