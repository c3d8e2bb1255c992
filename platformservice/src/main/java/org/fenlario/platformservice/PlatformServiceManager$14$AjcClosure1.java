/*
 * Unpacks the callback from captured state index 0 and the reply from index 1, then runs
 * PlatformServiceManager$14's reply handling in run_aroundBody0.
 */
package org.fenlario.platformservice;

import org.aspectj.runtime.internal.AroundClosure;
import org.fenlario.header.message.MessageReply;

public class PlatformServiceManager$14$AjcClosure1 extends AroundClosure {
  public PlatformServiceManager$14$AjcClosure1(Object[] args) {
    super(args);
  }

  public Object run(Object[] args) {
    Object[] state = this.state;
    PlatformServiceManager$14.run_aroundBody0((PlatformServiceManager$14)state[0], (MessageReply)state[1]);
    return null;
  }
}
