// Stands in for the host: a named lock shared by the whole node.
package org.fenlario.core.db;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import org.fenlario.header.exception.CloudRuntimeException;

public class GLock {
    private static final Map<String, Semaphore> locks = new ConcurrentHashMap<>();
    private final Semaphore lock;
    private final String name;
    private final long waitSeconds;

    public GLock(String name, long waitSeconds) {
        this.name = name;
        this.waitSeconds = waitSeconds;
        lock = locks.computeIfAbsent(name, n -> new Semaphore(1));
    }

    // One node holds no connection, so the connection timeout has nothing to bound.
    public void lock(long connectionTimeoutSeconds) {
        try {
            if (!lock.tryAcquire(waitSeconds, TimeUnit.SECONDS)) {
                throw new CloudRuntimeException(String.format("cannot take lock[%s] in %s seconds", name, waitSeconds));
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new CloudRuntimeException(String.format("interrupted while taking lock[%s]", name));
        }
    }

    public void unlock() {
        lock.release();
    }
}
