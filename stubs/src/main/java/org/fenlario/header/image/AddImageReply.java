// Stands in for the host: the image that was added.
package org.fenlario.header.image;

import org.fenlario.header.message.MessageReply;

public class AddImageReply extends MessageReply {
    private ImageInventory inventory;

    public ImageInventory getInventory() {
        return inventory;
    }

    public void setInventory(ImageInventory inventory) {
        this.inventory = inventory;
    }
}
