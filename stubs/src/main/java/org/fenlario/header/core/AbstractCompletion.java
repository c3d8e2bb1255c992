// Stands in for the host: the common part of the completions, done once at most.
package org.fenlario.header.core;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class AbstractCompletion implements AsyncBackup {
    private final AtomicBoolean done = new AtomicBoolean();

    // The backups would hear of an exception the woven advice caught; here the advice lets it pass.
    protected AbstractCompletion(AsyncBackup one, AsyncBackup... others) {
    }

    // True for the first finishing call only, so a completion reports once.
    public boolean markDone() {
        return done.compareAndSet(false, true);
    }
}
