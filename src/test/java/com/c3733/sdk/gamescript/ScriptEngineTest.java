/*
 * Runs the script engine against a fake game drawn in activity.screen: modules carry template
 * pictures, and the engine matches them against the game's screen and taps or slides where they
 * match. Helpers build one-node modules, make the game react to clicks or record touches, and
 * start a script while skipping its countdown. Other helpers read the match manager's private pass
 * counter and polled module list by reflection. Each test waits with runUntil for a click, touch
 * or pass count, then checks the order of events, the windows shown and the engine's state.
 */
package com.c3733.sdk.gamescript;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.view.MotionEvent;

import com.c3733.sdk.gamescript.bean.GameScriptBean;
import com.c3733.sdk.gamescript.bean.GameScriptModuleBean;
import com.c3733.sdk.gamescript.bean.ScriptNodeBean;
import com.c3733.sdk.gamescript.script.GameScriptCoreManager;
import com.c3733.sdk.gamescript.ui.LayoutScriptExecuteTime;
import com.c3733.sdk.gamescript.ui.LayoutScriptLooperDone;
import com.c3733.sdk.gamescript.ui.LayoutScriptPlanMain;
import com.c3733.sdk.gamescript.utils.ClickControllerUtil;
import com.c3733.sdk.gamescript.utils.FileUtil;
import com.c3733.sdk.gamescript.utils.OpenCvCharacteristic;
import com.c3733.sdk.gamescript.utils.ReflexTool;

import org.junit.Test;
import org.opencv.android.Utils;
import org.opencv.core.Mat;
import org.opencv.core.MatOfKeyPoint;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import static com.c3733.sdk.gamescript.example.GameHostExample.texture;
import static com.c3733.sdk.gamescript.example.GameHostExample.window;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Jobs 5 and 6: the script engine on the game's own screen, and its game over.
 */
public class ScriptEngineTest extends HostTestBase {
    /**
     * Two different textures give two distinguishable game screens. clicks and touches collect, in
     * order, what the game received.
     */
    private final Bitmap battle = texture(1, 120, 60);
    private final Bitmap reward = texture(2, 160, 80);
    private final List<String> clicks = new ArrayList<>();
    private final List<Point> touches = new ArrayList<>();

    /**
     * Builds a module with one node that recognises the template over the whole screen with a
     * match ratio of 0.5. The template is stored through template(...), and the node keeps the
     * returned reference as its screenshot.
     */
    private GameScriptModuleBean module(String name, String action, Bitmap template) throws Exception {
        ScriptNodeBean node = new ScriptNodeBean();
        node.action = action;
        node.screenShotUrl = template(template, name);
        node.isFullScreenRecognize = true;
        node.thresholdRatio = 0.5;
        node.wholeImageRect = new Rect(0, 0, 320, 470);
        GameScriptModuleBean module = new GameScriptModuleBean();
        module.moduleName = name;
        module.actionList.add(node);
        return module;
    }

    /**
     * The game: a tap on the battle button shows the reward screen.
     */
    private void showBattle() {
        // The first tap records "battle" and swaps both the picture and the listener. Only a
        // second tap can then record "reward", and the battle template faces the reward screen
        // from then on.
        activity.screen.setImageBitmap(battle);
        activity.screen.setOnClickListener(v -> {
            clicks.add("battle");
            activity.screen.setImageBitmap(reward);
            activity.screen.setOnClickListener(w -> clicks.add("reward"));
        });
    }

    /**
     * Keeps where each touch on the game starts and ends.
     */
    private void recordTouches() {
        // Moves are dropped, so each gesture leaves only its down and up points, in raw screen
        // coordinates. Returning true consumes the event, so no click listener fires.
        activity.screen.setOnTouchListener((v, event) -> {
            if (event.getAction() != MotionEvent.ACTION_MOVE) {
                touches.add(new Point((int) event.getRawX(), (int) event.getRawY()));
            }
            return true;
        });
    }

    private void run(GameScriptModuleBean... modules) throws Exception {
        GameScriptBean script = new GameScriptBean();
        script.gameScriptName = "test";
        for (GameScriptModuleBean module : modules) {
            script.gameScriptModuleBeans.add(module);
        }
        // Starting the script opens the plan window. After 50 ms the button with the given text is
        // pressed to skip the countdown, so the test does not have to wait it out.
        GameScriptInitHelper.getDefault().startScript(script);
        idle(50);
        findText(window(LayoutScriptPlanMain.class), "跳过倒计时").performClick();
    }

    private static int passes() throws Exception {
        // The tests treat the private looperTimes as the count of passes the engine has made over
        // its modules.
        return ReflexTool.<Integer>getClassAttribute(GameScriptCoreManager.getMatchManager(), "looperTimes");
    }

    private static List<GameScriptModuleBean> polled() throws Exception {
        // This is the module list the engine polls now. It changes as modules drop out or as
        // children take over.
        return ReflexTool.getClassAttribute(GameScriptCoreManager.getMatchManager(), "gameScriptModuleBeans");
    }

    @Test
    public void matchedTemplateIsClickedAndTheEndModuleShowsTheResult() throws Exception {
        showBattle();
        GameScriptModuleBean end = module("reward", null, reward);
        // Moving the node from actionList to screenRecognizesList makes the module only recognise
        // the reward screen. It adds no click of its own, as the later "[battle]" shows.
        end.screenRecognizesList.addAll(end.actionList);
        end.actionList.clear();
        end.executeOnlyOnce = true;
        // When this module matches, the whole run ends. It shows LooperDone with
        // errorExitDialogContent as its message, removes the ExecuteTime window and sets
        // isShutDown.
        end.overallLoopEnd = true;
        end.errorExitDialogContent = "奖励已领取";
        run(module("battle", "click", battle), end);

        assertTrue(runUntil(() -> window(LayoutScriptLooperDone.class) != null));
        assertEquals("[battle]", clicks.toString());
        assertEquals("奖励已领取", window(LayoutScriptLooperDone.class).getMessageView().getText().toString());
        assertNull(window(LayoutScriptExecuteTime.class));
        assertTrue(ReflexTool.<Boolean>getClassAttribute(GameScriptCoreManager.getMatchManager(), "isShutDown"));
    }

    @Test
    public void templateBelowTheThresholdGetsNoClick() throws Exception {
        showBattle();
        // Seed 7 gives a texture unlike battle, so its match stays below 0.5. Three passes with no
        // click show that the engine keeps looping without acting.
        run(module("other", "click", texture(7, 120, 60)));
        assertTrue(runUntil(() -> passes() >= 3));
        assertEquals("[]", clicks.toString());
    }

    @Test
    public void executeOnlyOnceDropsOutUntilMaxLoopTimesResetsTheScript() throws Exception {
        activity.screen.setImageBitmap(battle);
        activity.screen.setOnClickListener(v -> clicks.add("battle"));
        // Both executeOnlyOnce modules match battle, and the listener never changes, so each of
        // their clicks adds "battle". limit never matches and caps the passes at 3.
        GameScriptModuleBean once = module("battle", "click", battle);
        once.executeOnlyOnce = true;
        GameScriptModuleBean again = module("again", "click", battle);
        again.executeOnlyOnce = true;
        GameScriptModuleBean limit = module("other", "click", texture(7, 120, 60));
        limit.maxLoopTimes = 3;
        run(once, again, limit);

        // the pass that drops the first still tries the rest
        assertTrue(runUntil(() -> clicks.size() == 2));
        // Two clicks after one pass: dropping once in that pass still lets again run in the same
        // pass.
        assertEquals(1, passes());
        // Both once-only modules drop out, leaving only limit in the polled list.
        assertTrue(runUntil(() -> polled().equals(List.of(limit))));
        // A second pass with only limit left adds no click.
        assertTrue(runUntil(() -> passes() == 2));
        assertEquals(2, clicks.size());
        // Reaching 4 clicks within 3 passes shows that maxLoopTimes brought both once-only modules
        // back and they clicked again.
        assertTrue(runUntil(() -> clicks.size() == 4));
        assertTrue(passes() <= 3);
    }

    @Test
    public void matchedModuleWithChildrenRunsItsChildrenNext() throws Exception {
        showBattle();
        GameScriptModuleBean parent = module("battle", "click", battle);
        GameScriptModuleBean child = module("reward", "click", reward);
        parent.gameScriptModuleBeanList.add(child);
        run(parent);

        assertTrue(runUntil(() -> clicks.size() == 2));
        assertEquals("[battle, reward]", clicks.toString());
        // After the parent matches, the engine polls its children instead of the top-level list.
        assertEquals(List.of(child), polled());
    }

    @Test
    public void displacementClickAndSlideReachTheGameAtTheMappedPlaces() throws Exception {
        activity.screen.setImageBitmap(battle);
        recordTouches();
        GameScriptModuleBean displace = module("displace", "displacementClick", battle);
        ScriptNodeBean node = displace.actionList.get(0);
        // Not full-screen recognition, so the node's own cropRect and displacementClickRect are
        // used instead.
        node.isFullScreenRecognize = false;
        node.cropRect = new Rect(0, 0, 320, 470);
        // portrait grows it by 45% of its width sideways and its height up and down: centre stays
        node.displacementClickRect = new Rect(100, 100, 140, 120);
        displace.executeOnlyOnce = true;
        GameScriptModuleBean slide = module("slide", "slide", battle);
        node = slide.actionList.get(0);
        node.slideType = 2;
        // Growth: 45, which is 45% of the width of 100, on each side gives x from 55 to 245. The
        // height of 40 up and down gives y from 160 to 280.
        node.slideRect = new Rect(100, 200, 200, 240);
        node.cropRect = new Rect(100, 200, 200, 240);
        slide.executeOnlyOnce = true;
        run(displace, slide);

        // The tap gives a down and an up at one point, and the slide gives a down and an up at its
        // two ends, so four points in all.
        assertTrue(runUntil(() -> touches.size() == 4));
        // click at (120, 110); slide grown to (55, 160)-(245, 280), downwards along its left edge
        assertEquals("[Point(120, 110), Point(120, 110), Point(55, 160), Point(55, 280)]", touches.toString());
    }

    @Test
    public void ratioTestCountsNoQueryThatHasASingleNeighbour() {
        Mat screen = new Mat();
        Utils.bitmapToMat(battle, screen);
        MatOfKeyPoint all = OpenCvCharacteristic.instance().showCharacteristic(screen);
        MatOfKeyPoint one = new MatOfKeyPoint();
        all.row(0).copyTo(one);
        // The ratio test needs two nearest neighbours per query. With only one training keypoint
        // no query has two, so zero good matches are expected.
        assertEquals(0, OpenCvCharacteristic.instance().matchResult(all, one, "one"), 0);
    }

    @Test
    public void clicksAndScreenshotsFollowTheHostsActivity() throws Exception {
        ClickControllerUtil.getInstance();
        // A second activity is initialised after the first, and autoClick must land on its screen
        // only.
        GameActivity second = Robolectric.buildActivity(GameActivity.class).setup().get();
        GameScriptInitHelper.getDefault().init(second);
        idle(50);
        activity.screen.setOnClickListener(v -> clicks.add("first"));
        second.screen.setOnClickListener(v -> clicks.add("second"));
        ClickControllerUtil.getInstance().autoClick(100, 200);
        idle(50);
        assertEquals("[second]", clicks.toString());

        // Android 7 copies no window, so the screenshot is null
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 25);
        try {
            // The callback appends "shot " plus the bitmap, so a null bitmap shows up as "shot
            // null".
            FileUtil.getScreenshotByPixelCopy(second, bitmap -> clicks.add("shot " + bitmap), null);
        } finally {
            // SDK_INT is a static field, so the finally block puts back 35 to keep later tests on
            // the configured level.
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 35);
        }
        assertEquals("[second, shot null]", clicks.toString());
    }

    @Test
    public void slideFromTheScreenEdgeKeepsItsPlaces() {
        recordTouches();
        ScriptNodeBean node = new ScriptNodeBean();
        node.slideType = 2;
        node.cropRect = new Rect(0, 0, 100, 100);
        node.slideRect = new Rect(0, 0, 100, 100);
        // The slide rect touches the top-left corner. The expected points start at the given
        // rect's left-top, (10, 100), and end 100 below it, with no growth applied.
        ClickControllerUtil.getInstance().slide(node, new Rect(10, 100, 50, 150), new Rect(0, 0, 100, 100), 20);
        assertEquals("[Point(10, 100), Point(10, 200)]", touches.toString());
    }
}
