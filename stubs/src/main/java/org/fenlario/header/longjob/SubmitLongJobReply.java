// Stands in for the host: the recorded long job, answered once it is submitted.
package org.fenlario.header.longjob;

import org.fenlario.header.message.MessageReply;

public class SubmitLongJobReply extends MessageReply {
    private LongJobInventory inventory;

    public LongJobInventory getInventory() {
        return inventory;
    }

    public void setInventory(LongJobInventory inventory) {
        this.inventory = inventory;
    }
}
