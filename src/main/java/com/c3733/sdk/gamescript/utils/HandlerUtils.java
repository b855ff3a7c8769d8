/*
 * Static helpers that move work between the main thread, through a Handler bound to the main
 * Looper, and a cached thread pool.
 */
package com.c3733.sdk.gamescript.utils;

import android.os.Handler;
import android.os.Looper;

public class HandlerUtils {
    private static Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * 发布一个线程,无延迟
     *
     * @param r 运行的方法
     */
    public static void post(Runnable r) {
        // Even with no delay the task is queued, so it runs after the current main-thread message
        // finishes, never inline.
        postDelayed(r, 0);
    }

    public static void postDelayed(Runnable r, long delay) {
        if (mHandler != null && r != null) {
            mHandler.postDelayed(r, delay);
        }
    }

    /**
     * 是否在主线程中执行
     */
    public static boolean isMainLooper() {
        // True only when the calling thread's Looper is the main one; threads without a Looper get
        // null and so false.
        return Looper.getMainLooper().equals(Looper.myLooper());
    }

    /**
     * 如果在主线程,就在子线程中运行这个线程 ,否则立即执行
     */
    public static void runOnThread(Runnable r) {
        // The inverse of runOnMainThread: off the main thread, the task runs inline on the
        // caller's thread.
        if (isMainLooper()) {
            CachedThreadPool.getIns().executeCached(r);
        } else {
            r.run();
        }
    }

    /**
     * 如果在子线程 就切换到主线程运行
     */
    public static void runOnMainThread(Runnable r) {
        // When already on the main thread, the task runs at once instead of being queued behind
        // pending messages.
        if (isMainLooper()) {
            r.run();
        } else {
            post(r);
        }
    }

    public static void runOnMainThread(Handler h, Runnable r) {
        if (isMainLooper()) {
            r.run();
        } else {
            post(r);
        }
    }

    /**
     * 移除指定的延迟任务
     */
    public static final void removeCallbacks(Runnable r) {
        if (mHandler != null && r != null) {
            mHandler.removeCallbacks(r);
        }
    }
}
