/*
 * Decides where the SDK's background work runs. DEFAULT backs it with a cached pool that makes
 * threads on demand and reuses idle ones.
 */
package com.bytedance.ug.sdk.deeplink.interfaces;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs the SDK's background work.
 */
public interface IExecutor {

    /**
     * Used until the app registers its own: a cached pool of background threads.
     */
    IExecutor DEFAULT = new IExecutor() {
        // Created once when the interface is loaded and never shut down; a cached pool's idle
        // threads end on their own after a while.
        private final ExecutorService pool = Executors.newCachedThreadPool();

        @Override
        public void execute(Runnable runnable) {
            pool.execute(runnable);
        }
    };

    void execute(Runnable runnable);
}
