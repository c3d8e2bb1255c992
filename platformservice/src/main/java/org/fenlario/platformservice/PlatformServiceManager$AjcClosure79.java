/*
 * An AspectJ around-closure that replays the stored arguments of an intercepted call into
 * PlatformServiceManager.access$25_aroundBody78 when the around advice proceeds.
 */
package org.fenlario.platformservice;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.fenlario.header.core.ReturnValueCompletion;
import org.fenlario.header.errorcode.ErrorCode;

public class PlatformServiceManager$AjcClosure79 extends AroundClosure {
  public PlatformServiceManager$AjcClosure79(Object[] args) {
    super(args);
  }

  public Object run(Object[] args) {
    Object[] state = this.state;
    // Slot order sets the cast order (manager, String, ErrorCode, completion, join point); an
    // array built in another order fails with ClassCastException.
    PlatformServiceManager.access$25_aroundBody78(
      (PlatformServiceManager) state[0],
      (String) state[1],
      (ErrorCode) state[2],
      (ReturnValueCompletion) state[3],
      (JoinPoint) state[4]);
    return null;
  }
}
