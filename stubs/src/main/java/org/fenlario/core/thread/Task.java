// Stands in for the host: a named piece of work for the thread pool.
package org.fenlario.core.thread;

import java.util.concurrent.Callable;

public interface Task<T> extends Callable<T> {
    String getName();
}
