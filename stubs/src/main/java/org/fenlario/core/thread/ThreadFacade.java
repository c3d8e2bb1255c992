// Stands in for the host: the thread pool, the per-signature task queues and periodic tasks.
package org.fenlario.core.thread;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.fenlario.utils.Utils;
import org.fenlario.utils.logging.CLogger;

public class ThreadFacade {
    private static final CLogger logger = Utils.getLogger(ThreadFacade.class);
    private static final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor(ThreadFacade::daemon);
    private static final ExecutorService pool = Executors.newCachedThreadPool(ThreadFacade::daemon);
    // Tasks waiting behind the running one, by sync signature; a signature is present while one runs.
    private final Map<String, Queue<ChainTask>> chains = new HashMap<>();

    // Daemon threads, so a node that stopped lets the program end.
    public static Thread daemon(Runnable r) {
        Thread t = new Thread(r);
        t.setDaemon(true);
        return t;
    }

    public <T> Future<T> submit(Task<T> task) {
        return pool.submit(task);
    }

    public void chainSubmit(ChainTask task) {
        String signature = task.getSyncSignature();
        synchronized (chains) {
            Queue<ChainTask> waiting = chains.get(signature);
            if (waiting != null) {
                waiting.add(task);
                return;
            }
            chains.put(signature, new ArrayDeque<>());
        }
        runChainTask(signature, task);
    }

    private void runChainTask(String signature, ChainTask task) {
        pool.execute(() -> {
            SyncTaskChain chain = new SyncTaskChain() {
                private boolean moved;

                @Override
                public synchronized void next() {
                    if (!moved) {
                        moved = true;
                        startNext(signature);
                    }
                }
            };
            try {
                task.run(chain);
            } catch (Throwable t) {
                // A task that throws can no longer move its queue on, so the queue moves on here.
                logger.warn(String.format("chain task[%s] failed", task.getName()), t);
                chain.next();
            }
        });
    }

    private void startNext(String signature) {
        ChainTask next;
        synchronized (chains) {
            next = chains.get(signature).poll();
            if (next == null) {
                chains.remove(signature);
                return;
            }
        }
        runChainTask(signature, next);
    }

    // Runs the task now and then every interval until run() returns true or the future is canceled.
    public Future<Void> submitCancelablePeriodicTask(CancelablePeriodicTask task) {
        CompletableFuture<Void> f = new CompletableFuture<>();
        runPeriodic(task, f, 0);
        return f;
    }

    private void runPeriodic(CancelablePeriodicTask task, CompletableFuture<Void> f, long delay) {
        runLater(() -> {
            if (f.isDone()) {
                return;
            }
            boolean done = true;
            try {
                done = task.run();
            } catch (Throwable t) {
                logger.warn(String.format("periodic task[%s] failed", task.getName()), t);
            }
            if (done) {
                f.complete(null);
            } else {
                runPeriodic(task, f, task.getInterval());
            }
        }, delay, task.getTimeUnit());
    }

    // Waits on the scheduler, then runs on the pool, so slow work does not hold the scheduler.
    static void runLater(Runnable r, long delay, TimeUnit unit) {
        scheduler.schedule(() -> pool.execute(r), delay, unit);
    }
}
