// Stands in for the host: where the file is to be sent.
package org.fenlario.header.storage.backup;

import org.fenlario.header.message.MessageReply;

public class UploadFileToBackupStorageHostReply extends MessageReply {
    private String directUploadUrl;
    private String backupStorageHostUuid;

    public String getDirectUploadUrl() {
        return directUploadUrl;
    }

    public void setDirectUploadUrl(String directUploadUrl) {
        this.directUploadUrl = directUploadUrl;
    }

    public String getBackupStorageHostUuid() {
        return backupStorageHostUuid;
    }

    public void setBackupStorageHostUuid(String backupStorageHostUuid) {
        this.backupStorageHostUuid = backupStorageHostUuid;
    }
}
