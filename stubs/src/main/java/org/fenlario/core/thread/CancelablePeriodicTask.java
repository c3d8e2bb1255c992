// Stands in for the host: a periodic task that ends when run() returns true.
package org.fenlario.core.thread;

import java.util.concurrent.TimeUnit;

import org.fenlario.header.core.AbstractCompletion;
import org.fenlario.header.core.AsyncBackup;

public abstract class CancelablePeriodicTask extends AbstractCompletion {
    public CancelablePeriodicTask() {
        super(null);
    }

    public CancelablePeriodicTask(AsyncBackup one) {
        super(one);
    }

    public abstract boolean run();

    public abstract TimeUnit getTimeUnit();

    public abstract long getInterval();

    public abstract String getName();
}
