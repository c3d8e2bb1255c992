// Stands in for the host: the firmware a VM boots an image with.
package org.fenlario.header.image;

public enum ImageBootMode {
    UEFI
}
