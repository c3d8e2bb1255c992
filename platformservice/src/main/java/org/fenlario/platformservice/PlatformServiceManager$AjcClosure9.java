/*
 * An AspectJ around-closure that, when the around advice proceeds, calls
 * PlatformServiceManager.importPackageImage_aroundBody8 with the stored upload message, package
 * record, String and completion.
 */
package org.fenlario.platformservice;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.fenlario.header.core.ReturnValueCompletion;

public class PlatformServiceManager$AjcClosure9 extends AroundClosure {
  public PlatformServiceManager$AjcClosure9(Object[] args) {
    super(args);
  }

  public Object run(Object[] args) {
    Object[] state = this.state;
    // UploadPlatformServicePackageMsg and PlatformServicePackageVO come from this package, hence
    // no imports.
    PlatformServiceManager.importPackageImage_aroundBody8(
      (PlatformServiceManager) state[0],
      (UploadPlatformServicePackageMsg) state[1],
      (PlatformServicePackageVO) state[2],
      (String) state[3],
      (ReturnValueCompletion) state[4],
      (JoinPoint) state[5]);
    return null;
  }
}
