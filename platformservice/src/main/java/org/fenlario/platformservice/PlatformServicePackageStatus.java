/*
 * Status values for a platform service package across upload, deployment and deletion.
 */
package org.fenlario.platformservice;

public enum PlatformServicePackageStatus {
    Uploading,
    Uploaded,
    Deploying,
    UploadFailed,

    Deleting,
    Deleted;
}
