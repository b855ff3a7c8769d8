/*
 * Lazily built singleton around one cached thread pool. executeCached hands each runnable to an
 * idle pooled thread or a new one, with no bound on thread count.
 */
package com.c3733.sdk.gamescript.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CachedThreadPool {
    /**
     * volatile lets the double-checked lock in getIns publish a fully built instance.
     */
    private static volatile CachedThreadPool mIns;
    private ExecutorService mExecutorService = Executors.newCachedThreadPool();

    public static CachedThreadPool getIns() {
        if (mIns == null) {
            synchronized (CachedThreadPool.class) {
                if (mIns == null) {
                    mIns = new CachedThreadPool();
                }
            }
        }
        return mIns;
    }

    public void executeCached(Runnable r) {
        mExecutorService.execute(r);
    }
}
