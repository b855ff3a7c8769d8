/*
 * Coordinates the script's floating windows through one lazily created shared instance. setContext
 * must run first: it stores the activity, its window manager and the script controller, and
 * registers this object as the match manager's count-down listener. showMainFloating opens the
 * start window. When that window finishes, onFloatingCountDownFinish starts the script, dismisses
 * the start window and shows the run timer. onGameOver shuts the timer down and shows a result
 * window, onCancel clears the script state and hides the start window, and onPause, onDestroy and
 * shutdown forward to the timer only when one exists.
 */
package com.c3733.sdk.gamescript.ui.floatwindows;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;
import android.view.WindowManager;

import com.c3733.sdk.gamescript.script.GameScriptCoreManager;
import com.c3733.sdk.gamescript.ui.LayoutScriptExecuteTime;
import com.c3733.sdk.gamescript.ui.LayoutScriptLooperDone;
import com.c3733.sdk.gamescript.ui.interfaces.CountDownFinishListener;
import com.c3733.sdk.gamescript.utils.DisplayUtils;
import com.c3733.sdk.gamescript.utils.HandlerUtils;
import com.c3733.sdk.gamescript.utils.SDKConfig;
import com.c3733.sdk.gamescript.utils.ScriptControllerUtil;

/**
 * 悬浮控制类
 */
public class FloatingManager implements CountDownFinishListener {
    private static final String TAG = "GameScriptController";
    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully built instance
     * to other threads.
     */
    private static volatile FloatingManager floatingManager;
    private Activity mContext;
    private WindowManager mWindowManager;
    private ScriptPlanMainDlg mainDlg;
    private ScriptCountDownFloatingDlg countDownDlg;
    private GameFailFloatingDlg failFloatingDlg;
    private ScriptControllerUtil scriptControllerUtil;

    public static FloatingManager getInstance() {
        if (floatingManager == null) {
            synchronized (FloatingManager.class) {
                // The second check inside the lock keeps two threads that both saw null from each
                // building an instance.
                if (floatingManager == null) {
                    floatingManager = new FloatingManager();
                }
            }
        }
        return floatingManager;
    }

    /**
     * Must be called with a non-null activity before any other method, because the rest of the
     * class reads mContext, mWindowManager and scriptControllerUtil without null checks.
     */
    public void setContext(Activity context, ScriptControllerUtil scriptControllerUtil) {
        this.mContext = context;
        this.scriptControllerUtil = scriptControllerUtil;
        GameScriptCoreManager.getMatchManager().setCountDownFinishListener(this);
        mWindowManager = mContext.getWindowManager();
    }

    public void showMainFloating() {
        // Each call builds a new start window and replaces the field, so hasShowingFloatingDlg and
        // onCancel only see the latest one.
        mainDlg = new ScriptPlanMainDlg(mContext, scriptControllerUtil);
        mainDlg.setWindowManager(mWindowManager);
        mainDlg.setCountDownFinishListener(this);
        SDKConfig.setScriptState(true);
        HandlerUtils.post(new Runnable() {
            @Override
            public void run() {
                // The layout update is posted to the handler rather than run inline.
                mainDlg.updateLayoutParams();
            }
        });
    }

    /**
     * True while the start window or the run timer is showing.
     */
    public boolean hasShowingFloatingDlg() {
        // View.isShown is true only while the view and all its ancestors are visible and attached
        // to a window, so a built but dismissed window counts as not showing.
        return (mainDlg != null && mainDlg.getContentView().isShown()) || (countDownDlg != null && countDownDlg.getContentView().isShown());
    }

    /**
     * 初始化倒计时结束
     */
    @Override
    public void onFloatingCountDownFinish() {
        Log.d(TAG, "初始化倒计时结束，展示计时器");
        // Every call starts the script and builds a fresh timer that replaces countDownDlg, and
        // that timer begins counting in its constructor.
        scriptControllerUtil.doScriptPlay();
        countDownDlg = new ScriptCountDownFloatingDlg(new LayoutScriptExecuteTime(mContext));
        countDownDlg.setWindowManager(mContext.getWindowManager());
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mainDlg != null) {
                    mainDlg.dismissFloat();
                }
                // On the UI thread the start window is dismissed before the timer's layout is set;
                // the 30dp and 90dp values are converted to pixels for the current screen density.
                countDownDlg.updateLayoutParams(null, DisplayUtils.getIns().dip2px(30.0F), DisplayUtils.getIns().dip2px(90.0F));
            }
        });
    }

    /**
     * 游戏结束（成功或者失败）
     */
    @Override
    public void onGameOver(String tips) {
        if (countDownDlg != null) {
            Log.d(TAG, "检测到失败");
            // The timer's shutDown also shuts down the match manager. Without a timer, only the
            // result window below is shown.
            HandlerUtils.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    countDownDlg.shutDown();
                }
            });
        }
        // Each game over builds its own dialog with its own tips. Null or empty tips keep the
        // layout's own message.
        failFloatingDlg = new GameFailFloatingDlg(new LayoutScriptLooperDone(mContext));
        if (!TextUtils.isEmpty(tips)) {
            failFloatingDlg.setMessage(tips);
        }
        failFloatingDlg.setWindowManager(mWindowManager);
        HandlerUtils.post(new Runnable() {
            @Override
            public void run() {
                failFloatingDlg.updateLayoutParams();
            }
        });
    }

    @Override
    public void onCancel() {
        // The script state is cleared at once, before the UI-thread dismissal has run.
        SDKConfig.setScriptState(false);
        Log.d("GameScript", "GameScript -> 点击取消脚本");
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mainDlg != null) {
                    mainDlg.dismissFloat();
                }
            }
        });
    }

    public void mainFloatCancelScript() {
        onCancel();
    }

    public void onPause(boolean isPause) {
        if (countDownDlg != null) {
            // A resume does nothing if the user paused with the timer's own button, because resume
            // checks isClickStop.
            if (isPause) {
                countDownDlg.pause();
            } else {
                countDownDlg.resume();
            }
        }
    }

    public void onDestroy() {
        if (countDownDlg != null) {
            // Shuts the timer down on the main thread; this does nothing when no timer was ever
            // built.
            HandlerUtils.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    countDownDlg.shutDown();
                }
            });
        }
    }

    public void removeMainFloating() {
        // Same path as a finished count-down: starts the script and swaps the start window for the
        // timer.
        onFloatingCountDownFinish();
    }

    public void shutdown() {
        // Unlike onDestroy, this runs shutDown on the calling thread.
        if (countDownDlg != null)
            countDownDlg.shutDown();
    }
}
