/*
 * Runs callbacks for queued actions one at a time on a single background thread, and caps how many
 * run in each time window. Each doAction queues the action with its callback and submits a drain
 * task. The first task to run empties the queue, so later tasks usually find it empty and return.
 * Before each poll, realDoAction asks tryTakeIntervalSlot for a slot, and it sleeps until the
 * window ends once the cap is reached.
 */
package com.torritix.beethoven.whiteboard.shell.deprecated;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class ActionQueue<A> {
    private final ActionQueueConfig conf;
    private final Queue<ActionHolder<A>> queue;
    private final ExecutorService worker;
    /**
     * Only realDoAction reads and writes the window state, and it runs on the single worker
     * thread.
     */
    private long intervalStartTime = System.currentTimeMillis();
    private int intervalActionCount = 0;

    public ActionQueue(ActionQueueConfig conf) {
        this.conf = conf;
        queue = new ConcurrentLinkedQueue<ActionHolder<A>>();
        worker = Executors.newSingleThreadExecutor();
    }

    public ActionQueue() {
        this(ActionQueueConfig.getDefault());
    }

    public void stop() {
        worker.shutdown();
    }

    public void doAction(A action, ActionCallback<A> callback) {
        queue.offer(new ActionHolder<A>(action, callback));

        worker.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    realDoAction();
                } catch (Exception ex) {}
            }
        });
    }

    private void realDoAction() throws InterruptedException {
        while (!queue.isEmpty()) {
            if (!tryTakeIntervalSlot()) {
                // With the defaults, a sixth action 300 ms into a window sleeps 1000 - 300 = 700
                // ms. At exactly 1000 ms the slot test still fails, because it needs strictly more
                // than interval, so the 10 ms sleep covers that zero case.
                long sleepTime = conf.interval - (System.currentTimeMillis() - intervalStartTime);
                if (sleepTime > 0) {
                    Thread.sleep(sleepTime);
                } else {
                    Thread.sleep(10);
                }
            } else {
                ActionHolder<A> holder = queue.poll();
                if (holder == null) {
                    break;
                } else {
                    if (holder.callback != null) {
                        holder.callback.doAction(holder.action);
                    }
                }
            }
        }
    }

    private boolean tryTakeIntervalSlot() {
        boolean result = true;
        // Once strictly more than interval ms have passed since the window began, a new window
        // opens and this action counts as its first.
        if (System.currentTimeMillis() - intervalStartTime > conf.interval) {
            intervalStartTime = System.currentTimeMillis();
            intervalActionCount = 1;
        } else if (intervalActionCount < conf.maxInInterval) {
            intervalActionCount++;
        } else {
            result = false;
        }

        return result;
    }

    public interface ActionCallback<A> {
        void doAction(A action);
    }

    static class ActionHolder<A> {
        final A action;
        final ActionCallback<A> callback;

        ActionHolder(A action, ActionCallback<A> callback) {
            this.action = action;
            this.callback = callback;
        }
    }

    public static final class ActionQueueConfig {
        /**
         * interval is in milliseconds, because it is compared with differences of
         * System.currentTimeMillis.
         */
        public int interval = 1000;
        public int maxInInterval = 5;

        public static ActionQueueConfig getDefault() {
            return new ActionQueueConfig();
        }
    }
}
