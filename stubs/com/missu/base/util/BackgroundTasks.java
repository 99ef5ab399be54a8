/*
 * Stand-in for the base library's background runner (com.missu.base.util): runs work off the
 * main thread on a shared pool of daemon threads.
 */
package com.missu.base.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class BackgroundTasks {

    private static final ExecutorService POOL = Executors.newFixedThreadPool(4, new ThreadFactory() {
        private int count;

        @Override
        public synchronized Thread newThread(Runnable r) {
            Thread t = new Thread(r, "background-" + (++count));
            t.setDaemon(true);
            return t;
        }
    });

    public static void execute(Runnable task) {
        POOL.execute(task);
    }
}
