package org.fenlario.platformservice.api;

import org.fenlario.header.rest.SDKPackage;

/**
 * Generated SDK classes for this API go under org.fenlario.sdk.platformservice.
 */
@SDKPackage(
        packageName = "org.fenlario.sdk.platformservice"
)
public class PackageInfo {
}
