/*
 * Declares patterned system tags attached to PlatformServicePackageVO resources, each pairing a
 * token name with a pattern of the form prefix::{token}. String.format builds each pattern from
 * its own token constant, so the placeholder and the name used to read its value cannot drift
 * apart.
 */
package org.fenlario.platformservice;

import org.fenlario.header.tag.TagDefinition;
import org.fenlario.tag.PatternedSystemTag;

@TagDefinition
public class PlatformServiceSystemTags {
    public static final String UPLOAD_URL_TOKEN = "uploadUrl";
    /**
     * For example this formats to platformServiceUploadUrl::{uploadUrl}.
     */
    public static PatternedSystemTag UPLOAD_URL = new PatternedSystemTag(String.format("platformServiceUploadUrl::{%s}", UPLOAD_URL_TOKEN), PlatformServicePackageVO.class);

    public static final String UPLOAD_INSTALL_PATH_TOKEN = "installPath";
    public static PatternedSystemTag UPLOAD_INSTALL_PATH = new PatternedSystemTag(String.format("platformServiceUploadInstallPath::{%s}", UPLOAD_INSTALL_PATH_TOKEN), PlatformServicePackageVO.class);

    public static final String ON_BACKUP_STORAGE_UUID_TOKEN = "backupStorageUuid";
    /**
     * Formats to platformServiceBackupStorageUuid::{backupStorageUuid}; the host tag below follows
     * the same scheme.
     */
    public static PatternedSystemTag ON_BACKUP_STORAGE_UUID = new PatternedSystemTag(String.format("platformServiceBackupStorageUuid::{%s}", ON_BACKUP_STORAGE_UUID_TOKEN), PlatformServicePackageVO.class);

    public static final String ON_BACKUP_STORAGE_HOST_UUID_TOKEN = "backupStorageHostUuid";
    public static PatternedSystemTag ON_BACKUP_STORAGE_HOST_UUID = new PatternedSystemTag(String.format("platformServiceBackupStorageHostUuid::{%s}", ON_BACKUP_STORAGE_HOST_UUID_TOKEN), PlatformServicePackageVO.class);

    public static final String UPLOAD_ACCOUNT_UUID_TOKEN = "accountUuid";
    public static PatternedSystemTag UPLOAD_ACCOUNT_UUID = new PatternedSystemTag(String.format("platformServiceUploadAccountUuid::{%s}", UPLOAD_ACCOUNT_UUID_TOKEN), PlatformServicePackageVO.class);
}
