// Stands in for the host: how far a file upload has got.
package org.fenlario.header.storage.backup;

import org.fenlario.header.message.MessageReply;

public class GetFileDownloadProgressFromBackupStorageHostReply extends MessageReply {
    private long downloadSize;
    private boolean completed;
    private long lastOpTime;
    private boolean supportSuspend;
    private int progress;

    public long getDownloadSize() {
        return downloadSize;
    }

    public void setDownloadSize(long downloadSize) {
        this.downloadSize = downloadSize;
    }

    public boolean isCompleted() {
        return completed;
    }

    public void setCompleted(boolean completed) {
        this.completed = completed;
    }

    public long getLastOpTime() {
        return lastOpTime;
    }

    public void setLastOpTime(long lastOpTime) {
        this.lastOpTime = lastOpTime;
    }

    public boolean isSupportSuspend() {
        return supportSuspend;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }
}
