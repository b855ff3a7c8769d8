/*
 * Base for SDK tests that plays the host game. Before each test it clears the SDK singletons'
 * cached instances, pauses the Choreographer so frames follow the looper clock, builds a blank
 * GameActivity and initialises the SDK on it. After each test it shuts down the engine. Helpers
 * advance the looper frame by frame, poll a condition against a real-time deadline, find a text
 * view by its text, and write bitmaps as PNG templates.
 */
package com.c3733.sdk.gamescript;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.c3733.sdk.gamescript.script.GameScriptCoreManager;
import com.c3733.sdk.gamescript.ui.floatwindows.FloatingManager;
import com.c3733.sdk.gamescript.utils.ClickControllerUtil;
import com.c3733.sdk.gamescript.utils.DisplayUtils;
import com.c3733.sdk.gamescript.utils.FloatController;
import com.c3733.sdk.gamescript.utils.ReflexTool;
import com.c3733.sdk.gamescript.utils.ScriptControllerUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays the host game: a game Activity with one image view, the SDK started on it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class HostTestBase {

    /**
     * A blank game: one empty image view inside a frame layout.
     */
    public static class GameActivity extends Activity {
        public ImageView screen;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            FrameLayout root = new FrameLayout(this);
            screen = new ImageView(this);
            screen.setScaleType(ImageView.ScaleType.CENTER);
            root.addView(screen);
            setContentView(root);
        }
    }

    protected GameActivity activity;

    @Before
    public void startHost() throws Exception {
        // The SDK's singletons outlive a test in Robolectric's sandbox.
        for (Class<?> cls : new Class<?>[]{GameScriptInitHelper.class, FloatingManager.class, FloatController.class,
                GameScriptCoreManager.class, ScriptControllerUtil.class, DisplayUtils.class, ClickControllerUtil.class}) {
            // Every declared field whose type is the class itself is set to null on the class. For
            // these singletons that is the cached instance, so the next getter builds a fresh one.
            for (java.lang.reflect.Field field : cls.getDeclaredFields()) {
                if (field.getType() == cls) {
                    ReflexTool.setClassAttribute(cls, field.getName(), null);
                }
            }
        }
        // With the Choreographer paused, frames run only as the looper clock advances, so idle
        // alone controls timing.
        ShadowChoreographer.setPaused(true);
        activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        // Initialises the SDK on the ready activity, then advances the looper 50 ms before the
        // test body runs.
        GameScriptInitHelper.getDefault().init(activity);
        idle(50);
    }

    @After
    public void stopEngine() {
        // Stops the engine so its work does not carry over into the next test.
        GameScriptCoreManager.getMatchManager().shutDown();
    }

    /**
     * Advances the main looper's clock, a frame's worth at a time.
     */
    protected static void idle(long millis) {
        // Steps of at most 16 ms, about one 60 Hz frame: idle(50) runs 16, 16, 16 and then 2 ms. A
        // value of 0 or less advances nothing.
        for (long step = 0; step < millis; step += 16) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(16, millis - step)));
        }
    }

    /**
     * Drives the main looper while the engine works in real time, until done or 20 s pass.
     */
    protected static boolean runUntil(Callable<Boolean> done) throws Exception {
        // The 20 s deadline is real time. Each round advances the looper 50 ms and sleeps 20 ms so
        // background threads can post results. A condition already true returns at once, and an
        // exception it throws propagates.
        long end = System.currentTimeMillis() + 20000;
        while (!done.call()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            idle(50);
            Thread.sleep(20);
        }
        return true;
    }

    /**
     * The text view under view that shows text.
     */
    protected static TextView findText(View view, String text) {
        // Searches depth-first in child order and returns the first match or null. contentEquals
        // compares the text as a CharSequence, so styled text matches too.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Writes the bitmap as a PNG template and gives its file: URL.
     */
    protected String template(Bitmap bitmap, String name) throws Exception {
        // Write errors propagate to the caller. The returned file: URI can be opened through URL,
        // as ScriptImageTask does.
        File file = new File(activity.getCacheDir(), name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.toURI().toString();
    }
}
