/*
 * Starts a new StubServer before each test and stops it after, so every test begins with the
 * server's initial data. It also lets tests wait for results that the app delivers on
 * Robolectric's main looper.
 */
package com.seldelin.read.testutil;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.rules.ExternalResource;

import java.time.Duration;
import java.util.concurrent.Callable;

import stubserver.StubServer;

/**
 * Runs the stand-in server (127.0.0.1:80, fresh data) around each test, and waits for the app's
 * asynchronous results, which arrive on the main looper.
 */
public class StubServerRule extends ExternalResource {

    public StubServer server;

    @Override
    protected void before() throws Throwable {
        server = new StubServer().start();
    }

    @Override
    protected void after() {
        server.stop();
    }

    /**
     * Runs the main looper, its clock 100 ms a turn, until the condition holds (at most 20 s real
     * time; a throw counts as not yet).
     */
    public static void await(Callable<Boolean> condition) {
        // The deadline is wall-clock time, while the looper's clock moves 100 ms per turn, so
        // delays the app posts in looper time pass far sooner than 20 s.
        long end = System.currentTimeMillis() + 20000;
        Exception last = null;
        while (System.currentTimeMillis() < end) {
            try {
                if (condition.call()) {
                    return;
                }
            } catch (Exception e) {
                // The last exception is kept so that a timeout reports why the condition kept
                // failing, such as a view or adapter that did not exist yet.
                last = e;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                // The short real sleep gives the server and worker threads time to answer, since
                // their results reach the looper from other threads.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("timed out", last);
    }

    /** One asynchronous result: pass set as the callback, get() waits for it. */
    public static class Reply<T> {
        /**
         * Both fields are volatile because set may run on a worker thread while get polls on the
         * test thread; value is written before done, so a reader that sees done also sees the
         * value.
         */
        private volatile boolean done;
        private volatile T value;

        public void set(T value) {
            this.value = value;
            done = true;
        }

        public T get() {
            await(() -> done);
            return value;
        }
    }
}
