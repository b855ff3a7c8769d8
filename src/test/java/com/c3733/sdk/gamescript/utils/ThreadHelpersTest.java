/*
 * Checks HandlerUtils' posting, delaying, removing and thread switching against Robolectric's
 * paused main looper, and checks that CircularCountdownView finishes its countdown. Posted work
 * runs only when the test idles the looper, so each expectation about order comes after an idle or
 * idleFor. Work on a worker thread is awaited with a CountDownLatch.
 */
package com.c3733.sdk.gamescript.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;

import com.c3733.sdk.gamescript.ui.view.CircularCountdownView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 14 and 15: the thread helpers and the ring countdown.
 */
@RunWith(RobolectricTestRunner.class)
public class ThreadHelpersTest {

    @Test
    public void handlerUtilsPostsDelaysRemovesAndSwitchesThreads() throws Exception {
        List<String> ran = new ArrayList<>();
        // Nothing runs until the looper is idled. removeCallbacks takes out the 100 ms runnable
        // before it is due, so it never shows up.
        HandlerUtils.post(() -> ran.add("post"));
        HandlerUtils.postDelayed(() -> ran.add("delayed"), 500);
        Runnable removed = () -> ran.add("removed");
        HandlerUtils.postDelayed(removed, 100);
        HandlerUtils.removeCallbacks(removed);
        assertEquals("[]", ran.toString());
        // idle runs only work that is already due, so the 500 ms runnable waits for idleFor.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[post]", ran.toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals("[post, delayed]", ran.toString());

        Thread main = Thread.currentThread();
        // Called on the test thread, the runnable must run on that same thread.
        HandlerUtils.runOnMainThread(() -> assertSame(main, Thread.currentThread()));
        Thread[] worker = new Thread[2];
        CountDownLatch done = new CountDownLatch(1);
        // The worker starts a nested job and posts to main before it opens the latch.
        HandlerUtils.runOnThread(() -> {
            worker[0] = Thread.currentThread();
            HandlerUtils.runOnThread(() -> worker[1] = Thread.currentThread());
            HandlerUtils.runOnMainThread(() -> ran.add("main"));
            done.countDown();
        });
        assertTrue(done.await(5, TimeUnit.SECONDS));
        assertNotSame(main, worker[0]);
        // The nested runOnThread is expected to have run on the same worker by the time the latch
        // opens.
        assertSame(worker[0], worker[1]);
        // The work the worker posted to main runs only when the main looper is idled here.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[post, delayed, main]", ran.toString());
    }

    /**
     * Native graphics mode gives the view a real canvas to draw into.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void ringCountdownFinishesAfterThreeAndAHalfSeconds() throws Exception {
        CircularCountdownView view = new CircularCountdownView(RuntimeEnvironment.getApplication());
        // drawn before its countdown starts
        view.layout(0, 0, 200, 200);
        view.draw(new Canvas(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888)));
        CountDownLatch finished = new CountDownLatch(1);
        long start = System.currentTimeMillis();
        // The test waits up to 10 seconds on a latch for the finish. It must come no sooner than
        // 3500 ms and leave the view's executor shut down.
        view.startCountdown(finished::countDown);
        assertTrue(finished.await(10, TimeUnit.SECONDS));
        assertTrue(System.currentTimeMillis() - start >= 3500);
        assertTrue(view.mExecutorService.isShutdown());
    }
}
