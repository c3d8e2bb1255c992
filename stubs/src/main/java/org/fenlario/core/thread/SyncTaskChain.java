// Stands in for the host: the queue of one sync signature, moved on by the running task.
package org.fenlario.core.thread;

public interface SyncTaskChain extends org.fenlario.header.core.AsyncBackup {
    void next();
}
