// Stands in for the host: the guest platform of an image.
package org.fenlario.header.image;

public enum ImagePlatform {
    Linux
}
