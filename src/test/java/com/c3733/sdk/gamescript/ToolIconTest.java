/*
 * Checks the start-up in the host and the floating tool icon. It confirms that init loaded OpenCV,
 * registered the activity and the countdown listener, and showed the icon. It then checks that
 * dragging moves the icon and saves its place per orientation, and that FloatController hides,
 * shows and destroys it. Touches are sent straight to the icon view through touch(...), and saved
 * places are read back from SDKConfig for portrait (true) and landscape (false).
 */
package com.c3733.sdk.gamescript;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.c3733.sdk.gamescript.script.GameScriptCoreManager;
import com.c3733.sdk.gamescript.ui.FloatIconTools;
import com.c3733.sdk.gamescript.ui.floatwindows.FloatingManager;
import com.c3733.sdk.gamescript.utils.FloatController;
import com.c3733.sdk.gamescript.utils.ReflexTool;
import com.c3733.sdk.gamescript.utils.SDKConfig;
import com.c3733.sdk.gamescript.utils.ScreenUtil;

import org.junit.Test;
import org.opencv.core.Core;
import org.opencv.core.Mat;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowViewRootImpl;

import static com.c3733.sdk.gamescript.example.GameHostExample.window;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

/**
 * Jobs 1 and 2: the start in the host and the floating tool icon.
 */
public class ToolIconTest extends HostTestBase {

    @Test
    public void initLoadsOpenCvJoinsTheActivityAndShowsTheToolIcon() throws Exception {
        // Creating a Mat calls into the native OpenCV library, so this line fails unless init
        // loaded it.
        assertEquals(3, new Mat(3, 2, 0).rows());
        assertNotNull(Core.VERSION);
        // The match manager's private finish listener must be the FloatingManager singleton.
        assertSame(FloatingManager.getInstance(),
                ReflexTool.getClassAttribute(GameScriptCoreManager.getMatchManager(), "countDownFinishListener"));
        assertSame(activity, GameScriptInitHelper.getDefault().getActivity());
        assertNotNull(window(FloatIconTools.class));
    }

    private static void touch(View view, int action, float x, float y) {
        // Down time and event time are the same, and the x and y given also serve as the raw
        // coordinates because no offset is applied.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    @Test
    public void dragMovesTheIconAndItsEndIsSavedPerOrientation() throws Exception {
        FloatIconTools icon = window(FloatIconTools.class);
        touch(icon, MotionEvent.ACTION_DOWN, 10, 10);
        touch(icon, MotionEvent.ACTION_MOVE, 110, 210);
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) icon.getLayoutParams();
        // In both drags the expected place is the move point minus the down point. Here that is
        // 110 - 10 = 100 and 210 - 10 = 200; in landscape it is 40 - 0 and 30 - 0, whatever place
        // the icon had before.
        assertEquals(100, params.x);
        assertEquals(200, params.y);
        touch(icon, MotionEvent.ACTION_UP, 110, 210);
        // The up event saves the place under the portrait key, and the icon size is passed along
        // when it is read back.
        assertArrayEquals(new int[]{100, 200}, SDKConfig.getSpeedFloatPosition(true, icon.getSize()));

        // created again: the saved place
        FloatController.getDefault().destroyView();
        idle(50);
        assertNull(window(FloatIconTools.class));
        // A recreated icon starts at the place saved for portrait.
        FloatController.getDefault().createView();
        params = (WindowManager.LayoutParams) window(FloatIconTools.class).getLayoutParams();
        assertEquals(100, params.x);
        assertEquals(200, params.y);

        // the screen change moves the icon to the landscape place, which a drag sets apart
        RuntimeEnvironment.setQualifiers("+land");
        // Robolectric does not rotate on its own, so the test dispatches the resize and the
        // configuration change itself. With nothing saved for landscape, the icon goes to x =
        // screenWidth() / 5 and y = 0.
        icon = window(FloatIconTools.class);
        ((ShadowViewRootImpl) Shadow.extract(activity.getWindow().getDecorView().getViewRootImpl())).callDispatchResized();
        idle(50);
        icon.dispatchConfigurationChanged(activity.getResources().getConfiguration());
        idle(50);
        params = (WindowManager.LayoutParams) icon.getLayoutParams();
        assertEquals(ScreenUtil.screenWidth() / 5, params.x);
        assertEquals(0, params.y);
        touch(icon, MotionEvent.ACTION_DOWN, 0, 0);
        touch(icon, MotionEvent.ACTION_MOVE, 40, 30);
        touch(icon, MotionEvent.ACTION_UP, 40, 30);
        assertArrayEquals(new int[]{40, 30}, SDKConfig.getSpeedFloatPosition(false, icon.getSize()));
        // The portrait place stays at (100, 200), so the two orientations are stored apart.
        assertArrayEquals(new int[]{100, 200}, SDKConfig.getSpeedFloatPosition(true, icon.getSize()));
    }

    @Test
    public void showHideAndDestroy() throws Exception {
        FloatIconTools icon = window(FloatIconTools.class);
        // Hiding sets GONE on the same view, and showing it again brings it back at half alpha.
        FloatController.getDefault().hideView();
        assertEquals(View.GONE, icon.getVisibility());
        FloatController.getDefault().showView();
        assertEquals(View.VISIBLE, icon.getVisibility());
        assertEquals(0.5f, icon.getAlpha(), 0);
        // The window is looked up only after idle(50), so that queued work from destroyView has
        // run.
        FloatController.getDefault().destroyView();
        idle(50);
        assertNull(window(FloatIconTools.class));
    }
}
