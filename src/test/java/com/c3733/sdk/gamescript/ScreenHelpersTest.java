/*
 * Checks the unit conversions, design-width scaling and crop-rectangle mapping of ScreenUtil and
 * DisplayUtils on a 360 by 640 dp screen at xxhdpi, which is 1080 by 1920 pixels at density 3.
 * Each expected number is the input multiplied or divided by 3, or scaled by 1080 over a design
 * width. The crop rectangles are also doubled from a 1000 by 500 frame to a 2000 by 1000
 * screenshot. Switching to landscape with "+land" shows which results depend on the orientation.
 */
package com.c3733.sdk.gamescript;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.Rect;

import com.c3733.sdk.gamescript.utils.DisplayUtils;
import com.c3733.sdk.gamescript.utils.ScreenUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemProperties;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Job 11: the screen helpers on a 1080x1920 screen at density 3.
 */
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class ScreenHelpersTest extends HostTestBase {

    @Test
    public void screenUtilSizesAndScaling() {
        assertTrue(ScreenUtil.isPortrait());
        assertTrue(ScreenUtil.isOpenFullScreen(activity));
        // 10.3 times 3 is 30.9, which ScreenUtil cuts to 30. DisplayUtils, below, turns 10.2 times
        // 3 = 30.6 into 31, so it rounds instead.
        assertEquals(30, ScreenUtil.dip2px(10.3f));
        // 100 / 3 is 33.33, cut to 33. sp uses the same factor of 3 at the default font scale.
        assertEquals(33, ScreenUtil.px2dip(100));
        assertEquals(42, ScreenUtil.sp2px(14));
        assertEquals(33, ScreenUtil.px2sp(100));
        // The exact distance is about 6.26. The result 5 only follows if the coordinates are cut
        // to 3 and 4 before the square root is taken.
        assertEquals(5, ScreenUtil.distance(new PointF(0, 0), new PointF(3.9f, 4.9f)));
        // Scaling to a design width: 1080 / 720 = 1.5 gives 150, and 1080 / 750 = 1.44 gives 144.
        assertEquals(150, ScreenUtil.getPixelWith720(activity, 100));
        assertEquals(144, ScreenUtil.getPixelWith750(100));
        assertEquals(100, ScreenUtil.getPixelWith1080(100));
        assertEquals(0, ScreenUtil.getPixelWith1080(0));
        // A negative input to getPixelWith720 comes back as 1, not as -7 or -8.
        assertEquals(1, ScreenUtil.getPixelWith720(activity, -5));

        RuntimeEnvironment.setQualifiers("+land");
        assertFalse(ScreenUtil.isPortrait());
    }

    @Test
    public void navigationBarFollowsTheMainKeysProperty() {
        // The mainkeys system property decides the answer: "1" means hardware keys and no
        // navigation bar, and "0" means a navigation bar.
        ShadowSystemProperties.override("qemu.hw.mainkeys", "1");
        assertFalse(ScreenUtil.checkDeviceHasNavigationBar(activity));
        ShadowSystemProperties.override("qemu.hw.mainkeys", "0");
        assertTrue(ScreenUtil.checkDeviceHasNavigationBar(activity));
    }

    @Test
    public void displayUtilsRoundsAndMapsCropRects() {
        DisplayUtils display = DisplayUtils.getIns();
        assertEquals(30, display.dip2px(10));
        assertEquals(31, display.dip2px(10.2f));
        assertEquals(6f, display.sp2px(2), 0);
        assertEquals(1080, display.getScreenWidth());

        Bitmap screen = Bitmap.createBitmap(2000, 1000, Bitmap.Config.ARGB_8888);
        Rect whole = new Rect(0, 0, 1000, 500);
        // The argument order differs from adjustCropRect. whole is 1000 by 500 and the screenshot
        // is 2000 by 1000, so every coordinate simply doubles with no growth.
        assertEquals(new Rect(800, 400, 1000, 480), display.adjustCropRectNoMagnify(new Rect(400, 200, 500, 240), whole, screen));
        // portrait: 45% of the width sideways, the height up and down, clamped to the screenshot
        assertEquals(new Rect(755, 360, 1045, 520), display.adjustCropRect(new Rect(400, 200, 500, 240), screen, whole));
        // The rect above doubled to (800, 400)-(1000, 480), 200 by 80, and grew 45 on each side
        // and 40 up and down. This one doubles to (0, 0)-(200, 80) and grows to (-45, -40)-(245,
        // 120), and its negative sides are clamped to 0.
        assertEquals(new Rect(0, 0, 245, 120), display.adjustCropRect(new Rect(0, 0, 100, 40), screen, whole));
        // This rect doubles to (1800, 960)-(2000, 1000), 200 by 40. Growing it by 45 sideways and
        // 20 up and down overshoots the right and bottom edges of the screenshot, so both are
        // clamped.
        assertEquals(new Rect(1755, 940, 2000, 1000), display.adjustCropRect(new Rect(900, 480, 1000, 500), screen, whole));
        // landscape: the width sideways, 45% of the height up and down
        RuntimeEnvironment.setQualifiers("+land");
        // The same doubled 200 by 80 rect now grows 100 on each side and 18 up and down.
        assertEquals(new Rect(700, 382, 1100, 498), display.adjustCropRect(new Rect(400, 200, 500, 240), screen, whole));
    }
}
