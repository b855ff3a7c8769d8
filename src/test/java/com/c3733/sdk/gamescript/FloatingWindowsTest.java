/*
 * Checks the SDK's floating windows through the host activity from HostTestBase. Each test starts
 * a script or a game-over dialog through the SDK's public calls, advances the main looper with
 * idle, and finds windows with GameHostExample.window. Engine state is read from the match
 * manager's private fields by reflection, so renaming isShutDown, isStarting or executorService
 * breaks these tests. Countdown timing depends only on the looper clock, because the Choreographer
 * is paused in setup.
 */
package com.c3733.sdk.gamescript;

import android.content.Context;

import com.c3733.sdk.gamescript.bean.GameScriptBean;
import com.c3733.sdk.gamescript.bean.GameScriptModuleBean;
import com.c3733.sdk.gamescript.bean.ScriptNodeBean;
import com.c3733.sdk.gamescript.script.GameScriptCoreManager;
import com.c3733.sdk.gamescript.ui.LayoutScriptExecuteTime;
import com.c3733.sdk.gamescript.ui.LayoutScriptLooperDone;
import com.c3733.sdk.gamescript.ui.LayoutScriptPlanMain;
import com.c3733.sdk.gamescript.ui.floatwindows.FloatingManager;
import com.c3733.sdk.gamescript.utils.ReflexTool;
import com.c3733.sdk.gamescript.utils.ResourceUtil;
import com.c3733.sdk.gamescript.utils.SDKConfig;
import com.c3733.sdk.gamescript.utils.ScriptControllerUtil;

import org.junit.Test;

import java.util.concurrent.ExecutorService;

import static com.c3733.sdk.gamescript.example.GameHostExample.texture;
import static com.c3733.sdk.gamescript.example.GameHostExample.window;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * Jobs 3, 4, 6 and 7: the start window, the run timer, the result dialog and the script flag.
 */
public class FloatingWindowsTest extends HostTestBase {

    /**
     * Reads the named Boolean field of the match manager singleton by reflection and unboxes it.
     */
    private static boolean engine(String field) throws Exception {
        return ReflexTool.<Boolean>getClassAttribute(GameScriptCoreManager.getMatchManager(), field);
    }

    /**
     * A script with no modules starts the countdown with no template to load; 50 ms of looper time
     * lets the countdown window appear.
     */
    private void startEmptyScript() {
        GameScriptBean script = new GameScriptBean();
        script.gameScriptName = "empty";
        GameScriptInitHelper.getDefault().startScript(script);
        idle(50);
    }

    /**
     * parent uses the node for recognition and child uses it as an action, both sharing one 40x40
     * template. Templates are cached by module name, so both child and parent must get an entry.
     */
    @Test
    public void startWindowPreloadsTemplatesAndCancelClearsTheScriptFlag() throws Exception {
        ScriptNodeBean node = new ScriptNodeBean();
        node.screenShotUrl = template(texture(1, 40, 40), "t");
        GameScriptModuleBean child = new GameScriptModuleBean();
        child.moduleName = "child";
        child.actionList.add(node);
        GameScriptModuleBean parent = new GameScriptModuleBean();
        parent.moduleName = "parent";
        parent.screenRecognizesList.add(node);
        parent.gameScriptModuleBeanList.add(child);
        GameScriptBean script = new GameScriptBean();
        script.gameScriptName = "preload";
        script.gameScriptModuleBeans.add(parent);
        GameScriptInitHelper.getDefault().startScript(script);
        idle(50);

        LayoutScriptPlanMain main = window(LayoutScriptPlanMain.class);
        assertNotNull(main);
        assertTrue(main.getAscViewWithText().isShown());
        assertNotNull(findText(main, "跳过倒计时"));
        assertTrue(SDKConfig.isExecuteScript());
        // Templates load on background threads in real time, so runUntil both waits and pumps the
        // looper.
        assertTrue(runUntil(() -> ScriptControllerUtil.getDefault().bmCache.get("child") != null));
        assertEquals(40, ScriptControllerUtil.getDefault().bmCache.get("parent").getWidth());

        // Cancel closes the window and clears the script flag. 4000 ms later, past the
        // three-second countdown, no timer has appeared, so cancel also stopped the countdown.
        findText(main, "取消").performClick();
        idle(50);
        assertNull(window(LayoutScriptPlanMain.class));
        assertFalse(SDKConfig.isExecuteScript());
        idle(4000);
        assertNull(window(LayoutScriptExecuteTime.class));
    }

    @Test
    public void countdownEndStartsTheEngineAndTheTimerWhoseCloseStopsIt() throws Exception {
        startEmptyScript();
        // No timer at 2900 ms but one at 3100 ms puts the countdown's end near 3000 ms. The text
        // then reads 1 s, and 2000 ms later reads 3 s.
        idle(2900);
        assertNull(window(LayoutScriptExecuteTime.class));
        idle(200);
        LayoutScriptExecuteTime timer = window(LayoutScriptExecuteTime.class);
        assertNull(window(LayoutScriptPlanMain.class));
        assertEquals("00 : 00 : 01 ", timer.getCountDownTextView().getText().toString());
        idle(2000);
        assertEquals("00 : 00 : 03 ", timer.getCountDownTextView().getText().toString());
        assertFalse(engine("isShutDown"));

        // Close removes the timer window and sets isShutDown.
        timer.getCloseView().performClick();
        idle(50);
        assertNull(window(LayoutScriptExecuteTime.class));
        assertTrue(engine("isShutDown"));
    }

    @Test
    public void skipThenPauseAndResumeByTheButtonAndByTheHost() throws Exception {
        startEmptyScript();
        // Skipping shows the timer at once, without the three-second wait.
        findText(window(LayoutScriptPlanMain.class), "跳过倒计时").performClick();
        idle(50);
        LayoutScriptExecuteTime timer = window(LayoutScriptExecuteTime.class);
        assertNotNull(timer);
        assertTrue(FloatingManager.getInstance().hasShowingFloatingDlg());

        // A user pause shows ic_start, clears isStarting and freezes the text through 3000 ms.
        // assertSame compares by identity, so it needs getDrawable to return the same object for
        // the same name.
        timer.getStartOrPauseView().performClick();
        assertSame(ResourceUtil.getDrawable("ic_start"), timer.getStartOrPauseView().getDrawable());
        assertFalse(engine("isStarting"));
        CharSequence paused = timer.getCountDownTextView().getText().toString();
        idle(3000);
        assertEquals(paused, timer.getCountDownTextView().getText().toString());
        // the host's resume leaves the user's pause alone
        FloatingManager.getInstance().onPause(false);
        assertFalse(engine("isStarting"));
        timer.getStartOrPauseView().performClick();
        assertSame(ResourceUtil.getDrawable("ic_pause"), timer.getStartOrPauseView().getDrawable());
        assertTrue(engine("isStarting"));

        // When the user has not paused, a host pause and resume toggle isStarting.
        FloatingManager.getInstance().onPause(true);
        assertFalse(engine("isStarting"));
        FloatingManager.getInstance().onPause(false);
        assertTrue(engine("isStarting"));
        // one tick a second, however often the timer was paused and resumed
        idle(1500);
        assertEquals("00 : 00 : 04 ", timer.getCountDownTextView().getText().toString());

        // Destroy removes the timer, shuts down the engine and its executor service, and leaves no
        // floating dialog reported as showing.
        FloatingManager.getInstance().onDestroy();
        idle(50);
        assertNull(window(LayoutScriptExecuteTime.class));
        assertTrue(engine("isShutDown"));
        assertTrue(ReflexTool.<ExecutorService>getClassAttribute(GameScriptCoreManager.getMatchManager(), "executorService").isShutdown());
        assertFalse(FloatingManager.getInstance().hasShowingFloatingDlg());
    }

    @Test
    public void eachGameOverShowsItsOwnMessageAndCloseClosesIt() throws Exception {
        // Each onGameOver shows a new dialog with its own text, and its sure view closes it.
        FloatingManager.getInstance().onGameOver("第一局失败");
        idle(50);
        LayoutScriptLooperDone done = window(LayoutScriptLooperDone.class);
        assertEquals("第一局失败", done.getMessageView().getText().toString());
        done.getSureView().performClick();
        idle(50);
        assertNull(window(LayoutScriptLooperDone.class));

        FloatingManager.getInstance().onGameOver("第二局失败");
        idle(50);
        done = window(LayoutScriptLooperDone.class);
        assertEquals("第二局失败", done.getMessageView().getText().toString());
        done.getSureView().performClick();

        // An empty message is replaced by a default text.
        FloatingManager.getInstance().onGameOver("");
        idle(50);
        assertEquals("战斗失败,脚本运行结束", window(LayoutScriptLooperDone.class).getMessageView().getText().toString());
    }

    @Test
    public void scriptFlagIsKeptPerHostPackage() {
        // The flag is stored in the sdk_config preferences under the host package name plus
        // _gameScript, so the key differs per host package.
        SDKConfig.setScriptState(true);
        assertTrue(SDKConfig.isExecuteScript());
        assertTrue(activity.getSharedPreferences("sdk_config", Context.MODE_PRIVATE)
                .getBoolean(activity.getPackageName() + "_gameScript", false));
        SDKConfig.setScriptState(false);
        assertFalse(SDKConfig.isExecuteScript());
    }
}
