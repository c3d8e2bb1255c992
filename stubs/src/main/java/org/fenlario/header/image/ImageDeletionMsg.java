// Stands in for the host: asks the image service to delete an image.
package org.fenlario.header.image;

import org.fenlario.header.message.NeedReplyMessage;

public class ImageDeletionMsg extends NeedReplyMessage {
    private String imageUuid;
    private String deletionPolicy;

    public String getImageUuid() {
        return imageUuid;
    }

    public void setImageUuid(String imageUuid) {
        this.imageUuid = imageUuid;
    }

    public void setDeletionPolicy(String deletionPolicy) {
        this.deletionPolicy = deletionPolicy;
    }
}
