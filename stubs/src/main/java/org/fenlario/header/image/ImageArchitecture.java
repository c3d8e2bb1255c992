// Stands in for the host: the CPU architecture of an image.
package org.fenlario.header.image;

public enum ImageArchitecture {
    x86_64,
    aarch64
}
