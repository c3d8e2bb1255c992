/*
 * Reply to a package upload message, carrying the resulting package inventory, which stays null
 * until a handler calls setInventory.
 */
package org.fenlario.platformservice;

import org.fenlario.header.message.MessageReply;
import org.fenlario.platformservice.api.PlatformServicePackageInventory;

public class UploadPlatformServicePackageReply extends MessageReply {
    private PlatformServicePackageInventory inventory;

    public PlatformServicePackageInventory getInventory() {
        return inventory;
    }

    public void setInventory(PlatformServicePackageInventory inventory) {
        this.inventory = inventory;
    }
}
