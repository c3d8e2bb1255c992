// Stands in for the host: asks a backup storage host to delete files.
package org.fenlario.header.storage.backup;

import java.util.ArrayList;
import java.util.List;
import org.fenlario.header.message.NeedReplyMessage;

public class DeleteFilesOnBackupStorageHostMsg extends NeedReplyMessage {
    private String backupStorageUuid;
    private String backupStorageHostUuid;
    private List<String> filePaths = new ArrayList<>();

    public void setBackupStorageUuid(String backupStorageUuid) {
        this.backupStorageUuid = backupStorageUuid;
    }

    public void setBackupStorageHostUuid(String backupStorageHostUuid) {
        this.backupStorageHostUuid = backupStorageHostUuid;
    }

    public List<String> getFilePaths() {
        return filePaths;
    }
}
