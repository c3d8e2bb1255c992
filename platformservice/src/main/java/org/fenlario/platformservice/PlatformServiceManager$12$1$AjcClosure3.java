/*
 * Carries the callback and inventory from PlatformServiceManager$12$1.success() into the async
 * backup advice, which proceeds by calling run.
 */
package org.fenlario.platformservice;

import org.aspectj.runtime.internal.AroundClosure;
import org.fenlario.platformservice.api.PlatformServiceInstanceInventory;

public class PlatformServiceManager$12$1$AjcClosure3 extends AroundClosure {

    public PlatformServiceManager$12$1$AjcClosure3(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = super.state;
        PlatformServiceManager$12$1 ajc$this = (PlatformServiceManager$12$1) state[0];
        // Index 1 matches the array success() builds, {this, returnValue}; a different order would
        // fail this cast.
        PlatformServiceInstanceInventory inventory = (PlatformServiceInstanceInventory) state[1];
        // Runs the guarded success wrapper. Index 1 is the inventory, carried unchanged into
        // AjcClosure1's array.
        PlatformServiceManager$12$1.success_aroundBody2(ajc$this, inventory);
        return null;
    }
}
