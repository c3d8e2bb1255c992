// Stands in for the host: a timer whose execute() decides whether it runs again.
package org.fenlario.core.thread;

import java.util.concurrent.TimeUnit;

public abstract class AsyncTimer {
    private final TimeUnit timeUnit;
    private final long interval;
    private volatile boolean canceled;
    protected String __name__;

    protected AsyncTimer(TimeUnit timeUnit, long interval) {
        this.timeUnit = timeUnit;
        this.interval = interval;
    }

    protected abstract void execute();

    private void fire() {
        if (!canceled) {
            execute();
        }
    }

    public void startRightNow() {
        ThreadFacade.runLater(this::fire, 0, timeUnit);
    }

    protected void continueToRunThisTimer() {
        if (!canceled) {
            ThreadFacade.runLater(this::fire, interval, timeUnit);
        }
    }

    public void cancel() {
        canceled = true;
    }
}
