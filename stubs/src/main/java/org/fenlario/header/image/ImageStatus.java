// Stands in for the host: the states of an image on a backup storage.
package org.fenlario.header.image;

public enum ImageStatus {
    Ready
}
