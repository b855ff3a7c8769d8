/*
 * Sends synthetic touch input to the activity that GameScriptInitHelper currently holds: single
 * taps through autoClick, timed drags through slide, and two private swipe routines. autoClick and
 * slide fetch the window's decor view afresh on each call and dispatch their events to it on the
 * calling thread, and slide also sleeps between events, so it blocks that thread for the length of
 * the drag. doSwipe queues its events as tasks on a single-thread executor and injects them
 * through Instrumentation. doSwipeAndroidT builds full pointer-array events, shifts them by window
 * offsets and hands them to HandlerUtils. The pointer arrays and offsets are built once in the
 * constructor, and only on Android 13 or later.
 */
package com.c3733.sdk.gamescript.utils;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Build;
import android.os.SystemClock;
import android.util.Log;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;

import com.c3733.sdk.gamescript.GameScriptInitHelper;
import com.c3733.sdk.gamescript.bean.ScriptNodeBean;

import java.lang.ref.WeakReference;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ClickControllerUtil {

    /**
     * Log tag for the swipe routines, the same text DisplayUtils and FileUtil use.
     */
    private static final String TAG = "GameScriptController";

    /**
     * Volatile so the double-checked locking in getInstance never hands another thread a
     * half-built instance.
     */
    private static volatile ClickControllerUtil controllerUtil;

    /**
     * Held weakly so the shared instance does not keep the view alive. autoClick takes it afresh
     * from the activity that GameScriptInitHelper holds, so taps follow a recreated activity.
     */
    private WeakReference<View> weakReference;

    /**
     * One worker thread, so doSwipe's tasks run one after another in submission order and never
     * overlap.
     */
    private ExecutorService mExecutorService = Executors.newSingleThreadExecutor();

    /**
     * Index 0 is the horizontal shift and index 1 the vertical shift that doSwipeAndroidT adds to
     * its coordinates. From getRealX with 0: in portrait a visible frame top of 80 gives {0, -80},
     * and in landscape a frame left of 80 gives {-80, 0}.
     */
    private int[] mOffsetAndroidT;

    /**
     * Eight slots are allocated but doSwipeAndroidT only fills slot 0, clearing and rewriting it
     * before each MotionEvent.obtain.
     */
    private MotionEvent.PointerCoords[] mPointerCoords;
    private MotionEvent.PointerProperties[] mProperties;

    /**
     * GameScriptInitHelper must already hold an activity, because the decor view lookup at the end
     * of the constructor dereferences it without a check.
     */
    public ClickControllerUtil() {
        // Only Android 13 or later gets the arrays and offsets, so doSwipeAndroidT depends on this
        // branch having run.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            mProperties = createPropertyArray(8);
            mPointerCoords = createCoorArray(8);
            mOffsetAndroidT = new int[]{
            getRealX(GameScriptInitHelper.getDefault().getActivity(), 0, false),
            getRealX(GameScriptInitHelper.getDefault().getActivity(), 0, true)};
        }

        this.weakReference = new WeakReference<>(GameScriptInitHelper.getDefault().getActivity().getWindow().getDecorView());
    }

    /**
     * Subtracts the visible display frame's origin along one axis, chosen by orientation: portrait
     * with isHeight subtracts frame.top, landscape without isHeight subtracts frame.left. Every
     * other combination, and a null activity, returns srcx unchanged. For example, portrait with
     * frame.top 60 maps 500 to 440.
     */
    protected int getRealX(Activity activity, int srcx, boolean isHeight) {
        if (activity != null) {
            Rect frame = new Rect();
            activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
            // Each break leaves the switch and falls through to the unchanged return below it.
            switch (activity.getResources().getConfiguration().orientation) {
                case Configuration.ORIENTATION_PORTRAIT:
                    if (isHeight)
                        return srcx - frame.top;
                    else
                        break;
                case Configuration.ORIENTATION_LANDSCAPE:
                    if (isHeight)
                        break;
                    else
                        return srcx - frame.left;
                default:
                    break;
            }
            return srcx;
        } else
            return srcx;
    }

    /**
     * The instance is created lazily under the class lock, so the first call needs
     * GameScriptInitHelper to hold an activity.
     */
    public static ClickControllerUtil getInstance() {
        if (controllerUtil == null) {
            synchronized (ClickControllerUtil.class) {
                if (controllerUtil == null) {
                    controllerUtil = new ClickControllerUtil();
                }
            }
        }
        return controllerUtil;
    }

    /**
     * Taps at (focusX, focusY) in decor-view coordinates by dispatching a down event and an up
     * event straight away, one after the other.
     */
    public void autoClick(double focusX, double focusY) {
        LogUtil.printLog("GameScript -> 触发点击位置：" + focusX + " : " + focusY);

        try {
            // The reference is rebuilt on each tap so that it follows the activity
            // GameScriptInitHelper holds now.
            weakReference = new WeakReference<>(GameScriptInitHelper.getDefault().getActivity().getWindow().getDecorView());
            if (weakReference.get() != null) {
                // Both events share downTime as the gesture start, and the up carries downTime +
                // 100, so the tap reads as lasting 100 ms even though no time passes between the
                // two dispatches.
                long downTime = SystemClock.uptimeMillis();
                MotionEvent downEvent = MotionEvent.obtain(downTime,
                        downTime,
                        MotionEvent.ACTION_DOWN,
                        (float) focusX, (float) focusY, 0);
                // Marks the event as touchscreen input, which views can check through
                // isFromSource.
                downEvent.setSource(InputDevice.SOURCE_TOUCHSCREEN);
                weakReference.get().dispatchTouchEvent(downEvent);

                MotionEvent upEvent = MotionEvent.obtain(downTime,
                        downTime + 100,
                        MotionEvent.ACTION_UP,
                        (float) focusX, (float) focusY, 0);
                upEvent.setSource(InputDevice.SOURCE_TOUCHSCREEN);
                weakReference.get().dispatchTouchEvent(upEvent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the event to whatever activity GameScriptInitHelper holds at the time of the call.
     */
    private void dispatchTouchEvent(MotionEvent mDownEvent) {
        dispatchTouchEvent(GameScriptInitHelper.getDefault().getActivity(), mDownEvent);
    }

    /**
     * Delivery goes through HandlerUtils.post, so when activity.dispatchTouchEvent actually runs
     * depends on that helper.
     */
    private void dispatchTouchEvent(final Activity activity, final MotionEvent event) {
        HandlerUtils.post(new Runnable() {
            @Override
            public void run() {
                activity.dispatchTouchEvent(event);
            }
        });
    }

    /**
     * Fills every slot with its own object, so the entries can be cleared and rewritten without
     * null checks.
     */
    private MotionEvent.PointerCoords[] createCoorArray(int coorCount) {
        MotionEvent.PointerCoords[] pic = new MotionEvent.PointerCoords[coorCount];
        for (int i = 0; i < pic.length; i++) {
            pic[i] = new MotionEvent.PointerCoords();
        }
        return pic;
    }

    /**
     * Same pattern as createCoorArray, applied to pointer properties.
     */
    private MotionEvent.PointerProperties[] createPropertyArray(int propertyCount) {
        MotionEvent.PointerProperties[] pp = new MotionEvent.PointerProperties[propertyCount];
        for (int i = 0; i < pp.length; i++) {
            pp[i] = new MotionEvent.PointerProperties();
        }
        return pp;
    }

    /**
     * 通过Instrumentation 在后台线程发送滑动事件
     */
    private void doSwipe(Rect startRect, Rect endRect) throws Exception {
        // Swipes twice from the left edge of startRect, at its vertical middle, to the centre of
        // endRect. startRect (100,200,300,400) and endRect (500,200,700,400) give start (100,300),
        // midpoint (350,300) and end (600,300).
        Log.d(TAG, startRect + ";" + endRect);

        final int clickTimes = 2;

        // One-element arrays let the anonymous Runnable assign values, since it may only capture
        // effectively final locals. Both tasks share them, which works because the single-thread
        // executor runs the tasks in turn.
        final Instrumentation[] instrumentation = new Instrumentation[1];
        final long[] mTime = new long[1];
        final MotionEvent[] mDownEvent = new MotionEvent[1];
        final MotionEvent[] mUpEvent = new MotionEvent[1];
        final MotionEvent[] mMoveEvent = new MotionEvent[1];
        final MotionEvent[] mMoveCenterEvent = new MotionEvent[1];
        final MotionEvent[] mMoveStartEvent = new MotionEvent[1];
        for (int i = 0; i < clickTimes; i++) {
            mExecutorService.submit(new Runnable() {
                @Override
                public void run() {
                    int dx = 0;
                    int dy = 0;
                    int startX = startRect.left + dx;
                    // bottom minus half the height is the vertical middle, with the half rounded
                    // down by integer division.
                    int startY = startRect.bottom - (startRect.bottom - startRect.top) / 2 + dy;
                    int endX = (endRect.left + endRect.right) / 2 + dx;
                    int endY = endRect.bottom - (endRect.bottom - endRect.top) / 2 + dy;

                    // sendPointerSync blocks until the event is handled and may not be called from
                    // the main thread, which is why these calls run on the executor thread.
                    instrumentation[0] = new Instrumentation();
                    mTime[0] = SystemClock.uptimeMillis();
                    mDownEvent[0] = MotionEvent.obtain(mTime[0], mTime[0], MotionEvent.ACTION_DOWN, startX, startY, 0);
                    instrumentation[0].sendPointerSync(mDownEvent[0]);
                    mMoveStartEvent[0] = MotionEvent.obtain(mTime[0], mTime[0], MotionEvent.ACTION_MOVE, startX, startY, 0);
                    instrumentation[0].sendPointerSync(mMoveStartEvent[0]);
                    // st is the gesture length in ms. It only shapes the event timestamps: no real
                    // wait happens between these sends.
                    long st = 1500;
                    mMoveCenterEvent[0] = MotionEvent.obtain(mTime[0], mTime[0] + st / 2, MotionEvent.ACTION_MOVE, (endX + startX) / 2, (endY + startY) / 2, 0);
                    instrumentation[0].sendPointerSync(mMoveCenterEvent[0]);
                    mMoveEvent[0] = MotionEvent.obtain(mTime[0] + st / 2, mTime[0] + st, MotionEvent.ACTION_MOVE, endX, endY, 0);
                    mUpEvent[0] = MotionEvent.obtain(mTime[0] + st, mTime[0] + st, MotionEvent.ACTION_UP, endX, endY, 0);
                    instrumentation[0].sendPointerSync(mMoveEvent[0]);
                    instrumentation[0].sendPointerSync(mUpEvent[0]);
                }
            });
            // Leaves a 20 ms gap before queueing the second swipe task.
            Thread.sleep(20);
        }

    }

    /**
     * in Android13
     */
    private void doSwipeAndroidT(Rect startRect, Rect endRect) throws Exception {
        // Performs one swipe with the same start and end points as doSwipe, shifted by
        // mOffsetAndroidT, and pauses for real between the moves. The calling thread is held for
        // about 1.5 s.
        Log.d(TAG, startRect + ";" + endRect);

        final int clickTimes = 1;

        int dx;
        int dy;
        int startX;
        int startY;
        int endX;
        int endY;
        for (int i = 0; i < clickTimes; i++) {
            //start start
            dx = 0;
            dy = 0;
            // In portrait with offsets {0, -80}, startRect (100,200,300,400) starts at (100, 220).
            startX = startRect.left + dx + mOffsetAndroidT[0];
            startY = startRect.bottom - (startRect.bottom - startRect.top) / 2 + dy + mOffsetAndroidT[1];
            endX = (endRect.left + endRect.right) / 2 + dx + mOffsetAndroidT[0];
            endY = endRect.bottom - (endRect.bottom - endRect.top) / 2 + dy + mOffsetAndroidT[1];

            // A single finger with pointer id 0, and clear() resets any earlier values first.
            mProperties[0].clear();
            mProperties[0].id = 0;

            mPointerCoords[0].clear();
            mPointerCoords[0].x = startX;
            mPointerCoords[0].y = startY;
            // clear() zeroes pressure and size, so both are set back to 1 for every point.
            mPointerCoords[0].pressure = 1f;
            mPointerCoords[0].size = 1f;

            ///////////////////// start /////////////////////////////////////
            long mTime = SystemClock.uptimeMillis();
            // Uses the full obtain form: one pointer, meta state 0, button state 0, precision 1 on
            // both axes, device id -1, edge flags 0, touchscreen source and flags 0.
            MotionEvent mDownEvent = MotionEvent.obtain(mTime,
                    mTime,
                    MotionEvent.ACTION_DOWN,
                    1,
                    mProperties,
                    mPointerCoords,
                    0,
                    0,
                    1,
                    1,
                    -1,
                    0,
                    InputDevice.SOURCE_TOUCHSCREEN,
                    0);

            dispatchTouchEvent(GameScriptInitHelper.getDefault().getActivity(), mDownEvent);

            MotionEvent mMoveStartEvent = MotionEvent.obtain(mTime,
                    mTime,
                    MotionEvent.ACTION_MOVE,
                    1,
                    mProperties,
                    mPointerCoords,
                    0,
                    0,
                    1,
                    1,
                    -1,
                    0,
                    InputDevice.SOURCE_TOUCHSCREEN,
                    0);

            dispatchTouchEvent(mMoveStartEvent);

            //move move
            mPointerCoords[0].clear();
            mPointerCoords[0].x = (endX + startX) / 2;
            mPointerCoords[0].y = (endY + startY) / 2;
            mPointerCoords[0].pressure = 1f;
            mPointerCoords[0].size = 1f;

            long st = 1500;
            // Sleeps in real time, half of st, so the next event's time really is about 750 ms
            // later.
            Thread.sleep(st / 2);
            MotionEvent mMoveCenterEvent = MotionEvent.obtain(mTime,
                    SystemClock.uptimeMillis(),
                    MotionEvent.ACTION_MOVE,
                    1,
                    mProperties,
                    mPointerCoords,
                    0,
                    0,
                    1,
                    1,
                    -1,
                    0,
                    InputDevice.SOURCE_TOUCHSCREEN,
                    0);

            dispatchTouchEvent(mMoveCenterEvent);

            //end end
            mPointerCoords[0].clear();
            mPointerCoords[0].x = endX;
            mPointerCoords[0].y = endY;
            mPointerCoords[0].pressure = 1f;
            mPointerCoords[0].size = 1f;

            Thread.sleep(st / 2);
            MotionEvent mMoveEvent = MotionEvent.obtain(mTime,
                    SystemClock.uptimeMillis(),
                    MotionEvent.ACTION_MOVE,
                    1,
                    mProperties,
                    mPointerCoords,
                    0,
                    0,
                    1,
                    1,
                    -1,
                    0,
                    InputDevice.SOURCE_TOUCHSCREEN,
                    0);

            dispatchTouchEvent(mMoveEvent);

            MotionEvent mUpEvent = MotionEvent.obtain(mTime,
                    SystemClock.uptimeMillis(),
                    MotionEvent.ACTION_UP,
                    1,
                    mProperties,
                    mPointerCoords,
                    0,
                    0,
                    1,
                    1,
                    -1,
                    0,
                    InputDevice.SOURCE_TOUCHSCREEN,
                    0);

            dispatchTouchEvent(mUpEvent);
        }

    }

    /**
     * Drags across a region found inside a cropped screenshot. It turns the match rect into screen
     * coordinates, picks start and end points by slideType, then sends a down, evenly spaced moves
     * and an up to the decor view on the calling thread, blocking it for about slideTime + 500 ms.
     */
    public void slide(final ScriptNodeBean scriptNodeBean, Rect mRect, Rect adjustCropRect, int slideTime) {

        Log.d("GameScript", "滑动>>>" + mRect + "------------" + adjustCropRect);

        // This local shadows the field, and the field is left unchanged here.
        WeakReference<View> weakReference = null;
        try {
            weakReference = new WeakReference<>(GameScriptInitHelper.getDefault().getActivity().getWindow().getDecorView());
            if (weakReference != null && weakReference.get() != null) {

                int startX = 0, startY = 0,
                        endX = 0, endY = 0;

                // adjustCropRect is relative to mRect's top-left corner, so mRect's origin is
                // added. mRect top 50 with adjustCropRect top 20 and bottom 80 gives top 70 and
                // bottom 130.
                int top = adjustCropRect.top + mRect.top;
                int bottom = adjustCropRect.bottom + mRect.top;

                int left = adjustCropRect.left + mRect.left;
                int right = adjustCropRect.right + mRect.left;


                Rect cropRect = scriptNodeBean.cropRect;
                Rect slideRect = scriptNodeBean.slideRect;

                // Each edge is scaled by its own slideRect/cropRect ratio: top 300 with
                // cropRect.top 200 and slideRect.top 400 gives 600. A zero cropRect edge has no
                // ratio, so that edge stays as it is.
                top = cropRect.top == 0 ? top : (int) ((top * 1f / cropRect.top) * slideRect.top);
                bottom = cropRect.bottom == 0 ? bottom : (int) ((bottom * 1f / cropRect.bottom) * slideRect.bottom);

                left = cropRect.left == 0 ? left : (int) ((left * 1f / cropRect.left) * slideRect.left);
                right = cropRect.right == 0 ? right : (int) ((right * 1f / cropRect.right) * slideRect.right);

                LogUtil.printLog("GameScript -> "+left+":"+right+"--"+top+":"+bottom);

                // 1 drags up the left edge and 2 drags down it. 3 and 7 drag leftward along the
                // top edge, 5 drags diagonally from bottom-right to top-left, and 6 drags up the
                // right edge. 8 starts and ends at the top-right corner. Any other value leaves
                // every point at (0,0).
                switch (scriptNodeBean.slideType) {
                    case 1: {
                        startX = left;
                        startY = bottom;
                        endX = left;
                        endY = top;
                        break;
                    }
                    case 2: {
                        startX = left;
                        startY = top;
                        endX = left;
                        endY = bottom;
                        break;
                    }
                    case 3: {
                        startX = right;
                        startY = top;
                        endX = left;
                        endY = top;
                        break;
                    }
                    case 4: {
                        // Case 4 alone uses the raw mRect left and right and the unshifted
                        // adjustCropRect.top, ignoring the scaled edges.
                        startX = mRect.left;
                        startY = adjustCropRect.top;
                        endX = mRect.right;
                        endY = adjustCropRect.top;
                        break;
                    }
                    case 5: {
                        startX = right;
                        startY = bottom;
                        endX = left;
                        endY = top;
                        break;
                    }
                    case 6: {
                        startX = right;
                        startY = bottom;
                        endX = right;
                        endY = top;
                        break;
                    }
                    case 7: {
                        startX = right;
                        startY = top;
                        endX = left;
                        endY = top;
                        break;
                    }
                    case 8: {
                        startX = right;
                        startY = top;
                        endX = right;
                        endY = top;
                        break;
                    }
                }

                // The drag is split into slideTime / 5 steps. With slideTime 300 that gives 60
                // moves, each advancing (endX - startX) / 60 and pausing 300 / 60 = 5 ms. With
                // slideTime under 5 the loop sends no moves.
                int stepTime = 5;
                int num = slideTime / stepTime;
                float stepX = (endX - startX) / (float) num;
                float stepY = (endY - startY) / (float) num;
                long mTime = SystemClock.uptimeMillis();
                float downX = startX;
                float downY = startY;
                LogUtil.printLog("GameScript -> 开始滑动 >>> " + downX + " : " + downY + " ; " + endX + " : " + endY);
                // Every event reuses mTime as the gesture's down time and takes the current uptime
                // as its own event time.
                MotionEvent downEvent = MotionEvent.obtain(mTime, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, downX, downY, 0);
                downEvent.setSource(InputDevice.SOURCE_TOUCHSCREEN);
                weakReference.get().dispatchTouchEvent(downEvent);
                for (int i = 1; i <= num; i++) {
                    MotionEvent mEvent = MotionEvent.obtain(mTime, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, downX + i * stepX, downY + i * stepY, 0);
                    mEvent.setSource(InputDevice.SOURCE_TOUCHSCREEN);
                    weakReference.get().dispatchTouchEvent(mEvent);
                    SystemClock.sleep(slideTime / num);
                }
                // Holds the pointer at the end point for 500 ms before lifting it.
                SystemClock.sleep(500);

                MotionEvent mUpEvent = MotionEvent.obtain(mTime, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, (float) endX, (float) endY, 0);
                mUpEvent.setSource(InputDevice.SOURCE_TOUCHSCREEN);
                weakReference.get().dispatchTouchEvent(mUpEvent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
