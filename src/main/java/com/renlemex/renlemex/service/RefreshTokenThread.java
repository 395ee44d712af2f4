/*
 * Runs a worker thread that takes requests off a queue, runs each request's work on itself, and
 * hands the result to the request's completion callback on the thread behind the given Handler.
 * Callers construct it with a Handler, start it, then enqueue requests from any thread, and
 * terminate stops the loop. While the queue is empty the loop polls and sleeps 100 ms at a time
 * instead of blocking, so the running flag is re-checked at least that often.
 */
package com.renlemex.renlemex.service;

import android.content.Context;
import android.os.Handler;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class RefreshTokenThread extends Thread {

    /**
     * Unbounded, so add never blocks or rejects a request for lack of capacity; callers' threads
     * fill it and only run() drains it.
     */
    private BlockingQueue<RefreshTokenRequest> queue;
    private final int THREAD_SLEEP_INTERVAL = 100;
    private Handler handler;

    /**
     * Volatile so a terminate() call from another thread is seen by the loop on its next check.
     */
    private volatile boolean running = true;

    /*********************************************************************
     *
     *                               Constructors
     *
     ********************************************************************/

    public RefreshTokenThread(Context context, Handler handler) {
        // The context argument is not kept; only the handler is stored.
        queue = new LinkedBlockingQueue<>();
        this.handler = handler;
    }

    /*********************************************************************
     *
     *                               Main Methods
     *
     ********************************************************************/

    public void enqueueRefreshTokenRequest(RefreshTokenRequest refreshTokenRequest) {
        queue.add(refreshTokenRequest);
    }

    public void enqueueRefreshTokenRequest(RefreshTokenRunnable runnable, OnRefreshTokenRequestComplete onRefreshTokenRequestComplete) {
        enqueueRefreshTokenRequest(new RefreshTokenRequest(runnable, onRefreshTokenRequestComplete));
    }

    public void terminate() {
        // Does not interrupt the thread: the loop ends after the current request or sleep, and
        // requests still queued are never run.
        running = false;
    }

    /*********************************************************************
     *
     *                               Overrides
     *
     ********************************************************************/

    @Override
    public void run() {

        while (running) {

            // poll() returns null at once on an empty queue, which sends the loop to the sleep
            // branch instead of blocking.
            RefreshTokenRequest request = queue.poll();
            if (request != null) {
                // Perform refresh token task

                // Note that run() implemented in RefreshTokenRunnable is run in the background
                Object out = request.getRunnable().run();
                if (request.getOnRefreshTokenRequestComplete() != null) {
                    // The callback is posted rather than called so it runs on the Handler's looper
                    // thread; a request without a callback only has its work run.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Performed on the handler's thread
                            if (request != null) {
                                request.getOnRefreshTokenRequestComplete().onRequestComplete(out);
                            }
                        }
                    });
                }
            } else {

                try {
                    // An interrupt during the sleep is caught and printed, so it does not end the
                    // loop; only terminate() does.
                    sleep(THREAD_SLEEP_INTERVAL);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /*********************************************************************
     *
     *                               Public Classes
     *
     ********************************************************************/

    public static class RefreshTokenRequest {
        private RefreshTokenRunnable runnable;
        private OnRefreshTokenRequestComplete onRefreshTokenRequestComplete;

        public RefreshTokenRequest(RefreshTokenRunnable runnable, OnRefreshTokenRequestComplete onRefreshTokenRequestComplete) {
            this.runnable = runnable;
            this.onRefreshTokenRequestComplete = onRefreshTokenRequestComplete;
        }

        public OnRefreshTokenRequestComplete getOnRefreshTokenRequestComplete() {
            return onRefreshTokenRequestComplete;
        }

        public RefreshTokenRunnable getRunnable() {
            return runnable;
        }
    }

    /**
     * RefreshTokenRequest stores raw types, so nothing checks that a callback's T matches what
     * run() returns; a mismatch surfaces as a ClassCastException when the callback receives the
     * value.
     */
    public interface RefreshTokenRunnable<T> {
        T run();
    }

    public static abstract class OnRefreshTokenRequestComplete<T> {
        public abstract void onRequestComplete(T value);
    }
}
