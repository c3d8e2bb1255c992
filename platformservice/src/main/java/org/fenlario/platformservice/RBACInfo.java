/*
 * Declares the platform-service-plugin permission as admin only for all its APIs and marks it
 * available through the communityAvailable, zsvBasicAvailable, zsvProAvailable and
 * zsvAdvancedAvailable options before build() completes it.
 */
package org.fenlario.platformservice;

import org.fenlario.header.identity.rbac.RBACDescription;
import org.fenlario.header.rest.SDKPackage;

@SDKPackage(packageName = "org.fenlario.sdk.platformservice")
public class RBACInfo implements RBACDescription {
    @Override
    public String permissionName() {
        return "platform-service-plugin";
    }

    @Override
    public void permissions() {

        permissionBuilder().adminOnlyForAll()
                .communityAvailable()
                .zsvBasicAvailable()
                .zsvProAvailable()
                .zsvAdvancedAvailable()
                .build();
    }
}
