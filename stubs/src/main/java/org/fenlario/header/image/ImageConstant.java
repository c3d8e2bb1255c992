// Stands in for the host: the image service's names.
package org.fenlario.header.image;

public interface ImageConstant {
    String SERVICE_ID = "image";
    String QCOW2_FORMAT_STRING = "qcow2";
    String ZSTACK_IMAGE_TYPE = "zstack";

    enum ImageMediaType {
        RootVolumeTemplate
    }
}
