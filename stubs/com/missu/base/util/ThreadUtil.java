/*
 * Stand-in for the base library's thread helper (com.missu.base.util): runs work on the shared
 * background pool of BackgroundTasks.
 */
package com.missu.base.util;

public class ThreadUtil {

    public static void execute(Runnable task) {
        BackgroundTasks.execute(task);
    }
}
