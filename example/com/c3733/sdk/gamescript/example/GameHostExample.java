/*
 * Runs a host game under Robolectric from SDK start to the end-of-run dialog and prints each step.
 * GameActivity shows a seeded battle texture and starts the SDK with two modules: a click module
 * for that texture and a recognition-only module for a defeat texture. It also forwards resume,
 * pause and destroy to the floating manager. The run method moves the main looper's clock by hand
 * and checks, in order, the tool icon, the countdown window and the timer window. It then polls
 * until a result dialog appears and clicks its confirm view. window finds each SDK window by
 * scanning the window manager's root views.
 */
package com.c3733.sdk.gamescript.example;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.c3733.sdk.gamescript.GameScriptInitHelper;
import com.c3733.sdk.gamescript.bean.GameScriptBean;
import com.c3733.sdk.gamescript.bean.GameScriptModuleBean;
import com.c3733.sdk.gamescript.bean.ScriptNodeBean;
import com.c3733.sdk.gamescript.ui.FloatIconTools;
import com.c3733.sdk.gamescript.ui.LayoutScriptExecuteTime;
import com.c3733.sdk.gamescript.ui.LayoutScriptLooperDone;
import com.c3733.sdk.gamescript.ui.LayoutScriptPlanMain;
import com.c3733.sdk.gamescript.ui.floatwindows.FloatingManager;
import com.c3733.sdk.gamescript.utils.ReflexTool;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.time.Duration;
import java.util.List;
import java.util.Random;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host game's part: a game Activity that starts the SDK, hands it a two-module script and
 * forwards its life cycle. Run with the README's start command; it prints each step.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameHostExample {

    public static class GameActivity extends Activity {
        ImageView screen;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Different seeds and sizes give the two templates different block patterns and
            // different dimensions.
            Bitmap battle = texture(1, 120, 60);
            Bitmap defeat = texture(2, 160, 80);
            FrameLayout root = new FrameLayout(this);
            screen = new ImageView(this);
            // CENTER draws the bitmap unscaled, so the screen shows each template at its own pixel
            // size.
            screen.setScaleType(ImageView.ScaleType.CENTER);
            screen.setImageBitmap(battle);
            // The first click swaps in the defeat image and removes this listener, so the switch
            // happens only once.
            screen.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    System.out.println("game: start battle clicked, the battle is lost");
                    screen.setImageBitmap(defeat);
                    screen.setOnClickListener(null);
                }
            });
            root.addView(screen);
            setContentView(root);

            // init must run first, because it gives the floating manager its context before
            // startScript asks that manager to show its window.
            GameScriptInitHelper.getDefault().init(this);

            GameScriptModuleBean startBattle = module("start battle", template(battle, "battle"));
            // module leaves action null, so the battle node is given the click action here.
            startBattle.actionList.get(0).action = "click";
            GameScriptModuleBean lost = module("defeat", template(defeat, "defeat"));
            // Moving the only node from the action list to the recognition list leaves this module
            // with one recognition node and no actions.
            lost.screenRecognizesList.addAll(lost.actionList);
            lost.actionList.clear();
            // The run-once and overall-loop-end flags and the error-exit dialog text are set only
            // on the defeat module.
            lost.executeOnlyOnce = true;
            lost.overallLoopEnd = true;
            lost.errorExitDialogContent = "战斗失败，脚本已停止";
            GameScriptBean script = new GameScriptBean();
            script.gameScriptName = "example";
            script.gameScriptModuleBeans.add(startBattle);
            script.gameScriptModuleBeans.add(lost);
            // Starting stores the script and shows the countdown window. FloatingWindowsTest shows
            // the engine starting once the countdown ends or is skipped.
            GameScriptInitHelper.getDefault().startScript(script);
        }

        @Override
        protected void onResume() {
            // Resume calls onPause(false) and pause calls onPause(true). FloatingWindowsTest shows
            // that a host resume does not undo a pause the user chose with the timer button.
            super.onResume();
            FloatingManager.getInstance().onPause(false);
        }

        @Override
        protected void onPause() {
            super.onPause();
            FloatingManager.getInstance().onPause(true);
        }

        @Override
        protected void onDestroy() {
            super.onDestroy();
            // Per FloatingWindowsTest, this removes the timer window and shuts down the engine and
            // its executor.
            FloatingManager.getInstance().onDestroy();
        }

        /**
         * Builds a one-node module whose node matches over the full screen with threshold 0.5. The
         * module name is also the module's key in bmCache, where the loaded template is stored.
         */
        private GameScriptModuleBean module(String name, String url) {
            ScriptNodeBean node = new ScriptNodeBean();
            node.screenShotUrl = url;
            node.actionName = name;
            node.isFullScreenRecognize = true;
            node.thresholdRatio = 0.5;
            GameScriptModuleBean module = new GameScriptModuleBean();
            module.moduleName = name;
            module.actionList.add(node);
            return module;
        }

        /**
         * Writes the bitmap as a PNG in the cache dir and returns its file: URI, which
         * ScriptImageTask can open through URL. Failures are rethrown unchecked because onCreate
         * cannot throw checked exceptions.
         */
        private String template(Bitmap bitmap, String name) {
            File file = new File(getCacheDir(), name + ".png");
            try (OutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            return file.toURI().toString();
        }
    }

    /**
     * Blocks of random colours from a fixed seed, so SIFT finds keypoints.
     */
    public static Bitmap texture(long seed, int width, int height) {
        // A fixed seed gives the same pattern on every run.
        Random random = new Random(seed);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // Fills 8-pixel square blocks, and Math.min clips the last block at an edge. For a height
        // of 60, the last row of blocks starts at 56 and is only 4 pixels tall.
        for (int x = 0; x < width; x += 8) {
            for (int y = 0; y < height; y += 8) {
                // nextInt(0xffffff) gives an RGB value below 0xffffff, and OR-ing in 0xff000000
                // makes each block opaque.
                int color = 0xff000000 | random.nextInt(0xffffff);
                for (int i = x; i < Math.min(x + 8, width); i++) {
                    for (int j = y; j < Math.min(y + 8, height); j++) {
                        bitmap.setPixel(i, j, color);
                    }
                }
            }
        }
        return bitmap;
    }

    /**
     * Prints the host's view of one run, asserts nothing, and ends by finishing the activity.
     */
    @Test
    public void run() throws Exception {
        PrintStream console = System.out;
        // Only println(String) is overridden, so SDK log lines containing /GameScript are echoed
        // and all other log output is dropped.
        ShadowLog.stream = new PrintStream(OutputStream.nullOutputStream()) {
            @Override
            public void println(String x) {
                if (x.contains("/GameScript")) {
                    console.println("sdk log: " + x);
                }
            }
        };
        // Frames and the countdown follow the main looper's clock, which the loop below advances.
        ShadowChoreographer.setPaused(true);
        GameActivity activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        console.println("tool icon shown: " + (window(FloatIconTools.class) != null));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        console.println("countdown window shown: " + (window(LayoutScriptPlanMain.class) != null));
        // Advancing 3000 ms more takes the countdown past its end. FloatingWindowsTest sees the
        // timer window appear between 2900 and 3100 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        LayoutScriptExecuteTime timer = window(LayoutScriptExecuteTime.class);
        console.println("script started, timer window shown: " + (timer != null));
        LayoutScriptLooperDone done = null;
        String time = "";
        // Each round advances the looper 100 ms and sleeps 50 ms of real time so the engine's
        // background work can progress. 600 rounds cap the wait at 60 s of looper time.
        for (int i = 0; i < 600 && done == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // The timer text is printed only when it changes. contentEquals compares against
            // whatever CharSequence the view holds.
            if (!time.contentEquals(timer.getCountDownTextView().getText())) {
                time = timer.getCountDownTextView().getText().toString();
                console.println("timer: " + time);
            }
            Thread.sleep(50);
            done = window(LayoutScriptLooperDone.class);
        }
        console.println("result dialog: " + done.getMessageView().getText());
        // Clicking the confirm view closes the dialog, and the next two lines print whether its
        // window is gone.
        done.getSureView().performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        console.println("dialog closed: " + (window(LayoutScriptLooperDone.class) == null));
        activity.finish();
    }

    /**
     * The root view of the first window of that class that the window manager holds.
     */
    public static <T extends View> T window(Class<T> cls) throws Exception {
        // ReflexTool reads WindowManagerGlobal's private mViews, the root views of the windows
        // added in this process. BaseFloating adds its content view as that root, so the class
        // identifies the window. Returns the first match in list order, or null.
        List<View> views = ReflexTool.getClassAttribute(WindowManagerGlobal.getInstance(), "mViews");
        for (View view : views) {
            if (cls.isInstance(view)) {
                return cls.cast(view);
            }
        }
        return null;
    }
}
