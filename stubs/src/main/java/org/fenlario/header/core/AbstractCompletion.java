// Stands in for the host: the common part of the completions, done once at most.
package org.fenlario.header.core;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class AbstractCompletion implements AsyncBackup {
    protected final AsyncBackup[] backups;
    private final AtomicBoolean done = new AtomicBoolean();

    protected AbstractCompletion(AsyncBackup one, AsyncBackup... others) {
        AsyncBackup[] all = new AsyncBackup[others == null ? 1 : others.length + 1];
        all[0] = one;
        if (others != null) {
            System.arraycopy(others, 0, all, 1, others.length);
        }
        backups = all;
    }

    // True for the first finishing call only, so a completion reports once.
    public boolean markDone() {
        return done.compareAndSet(false, true);
    }
}
