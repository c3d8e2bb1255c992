// Stands in for the host: how an image is deleted.
package org.fenlario.header.image;

public class ImageDeletionPolicyManager {
    public enum ImageDeletionPolicy {
        Direct
    }
}
