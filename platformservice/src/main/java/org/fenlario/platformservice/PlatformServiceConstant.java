/*
 * Shared string constants for the platform service: its service id, the two service types, the
 * qcow2 artifact and image format, language codes and a default backup directory.
 */
package org.fenlario.platformservice;

public interface PlatformServiceConstant {
    String SERVICE_ID = "platformService";
    String SERVICE_TYPE_ZCENTER = "ZCenter";
    String SERVICE_TYPE_ZLR = "ZLR";

    String ARTIFACT_TYPE_QCOW2 = "Qcow2";
    String IMAGE_FORMAT = "qcow2";

    String LANGUAGE_ZH_CN = "zh_CN";
    String LANGUAGE_EN_US = "en_US";

    String DEFAULT_ZCENTER_BACKUP_LOCAL_DIR = "/var/lib/zstack/backup/zcenter";
}
