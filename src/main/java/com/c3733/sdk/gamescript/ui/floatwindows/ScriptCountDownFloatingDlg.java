/*
 * Floating run timer in the top-start corner that counts elapsed seconds once a second on the main
 * handler and shows them as hours, minutes and seconds. isStarting gates the tick loop and is
 * reported to the match manager on pause and resume. isClickStop records a pause made by the user,
 * so that an outside resume cannot restart the timer. Closing it or calling shutDown stops the
 * loop, dismisses the window and shuts down the match manager.
 */
package com.c3733.sdk.gamescript.ui.floatwindows;

import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.c3733.sdk.gamescript.script.GameScriptCoreManager;
import com.c3733.sdk.gamescript.ui.BaseFloating;
import com.c3733.sdk.gamescript.ui.LayoutScriptExecuteTime;
import com.c3733.sdk.gamescript.utils.HandlerUtils;
import com.c3733.sdk.gamescript.utils.ResourceUtil;
import com.c3733.sdk.gamescript.utils.ScriptControllerUtil;

/**
 * 倒计时悬浮框
 */
public class ScriptCountDownFloatingDlg extends BaseFloating<LayoutScriptExecuteTime> {
    /**
     * Starts at 0 and is never reset, so a pause keeps the count and counting resumes from it.
     */
    private int elapsedSeconds;
    private boolean isStarting = true, isClickStop = false;
    private Runnable updateRunnable;
    /**
     * 脚本任务控制器
     */
    private ScriptControllerUtil controllerUtil;

    public ScriptCountDownFloatingDlg(LayoutScriptExecuteTime contentView) {
        super(contentView);
        elapsedSeconds = 0;
        mLayoutParams.gravity = Gravity.START | Gravity.TOP;
        mLayoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        mLayoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        mLayoutParams.type = WindowManager.LayoutParams.LAST_APPLICATION_WINDOW;
        controllerUtil = ScriptControllerUtil.getDefault();
        initView();
        // Counting starts in the constructor because isStarting begins true.
        startTime();
    }

    @Override
    public void initView() {
        super.initView();
        mContentView.getCloseView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("GameScript", "GameScript -> 点击关闭执行");
                // Cleared before dismissing, so that the pending tick stops rescheduling itself.
                isStarting = false;
                dismissFloat();
                GameScriptCoreManager.getMatchManager().shutDown();
            }
        });
        mContentView.getStartOrPauseView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isStarting) {
                    isClickStop = true;
                    pause();
                } else {
                    isClickStop = false;
                    resume();
                }
            }
        });
    }

    public void startTime() {
        // Drops the tick still pending from an earlier start, so only one loop counts.
        HandlerUtils.removeCallbacks(updateRunnable);
        updateRunnable = new Runnable() {
            @Override
            public void run() {
                if (isStarting) {
                    elapsedSeconds++;
                    updateUI();
                    HandlerUtils.postDelayed(this, 1000L);
                }
            }
        };

        // The first run adds a second at once, so the display reads 00 : 00 : 01 right after a
        // start, and each resume also adds one immediately.
        HandlerUtils.runOnMainThread(updateRunnable);
    }

    private void updateUI() {
        int seconds = elapsedSeconds;
        int minutes = seconds / 60;
        seconds = seconds % 60;
        int hours = minutes / 60;
        minutes = minutes % 60;

        // Example: 3725 seconds gives 62 minutes and 5 seconds, then 1 hour and 2 minutes, shown
        // as "01 : 02 : 05 ". Hours of 100 or more print with all their digits.
        String timestr = String.format("%s : %s : %s ", hours < 10 ? "0" + hours : String.valueOf(hours), minutes < 10 ? "0" + minutes : String.valueOf(minutes), seconds < 10 ? "0" + seconds : String.valueOf(seconds));
        mContentView.getCountDownTextView().setText(timestr);
    }

    public void shutDown() {
        isStarting = false;
        dismissFloat();
        GameScriptCoreManager.getMatchManager().shutDown();
    }

    public void pause() {
        // The icon changes only on the first pause, but the match manager is told the state on
        // every call.
        if (isStarting) {
            isStarting = false;
            mContentView.getStartOrPauseView().setImageDrawable(ResourceUtil.getDrawable("ic_start"));
        }
        GameScriptCoreManager.getMatchManager().isStarting(isStarting);
        // Restarting cancels the pending tick; the new runnable sees isStarting false and does not
        // reschedule.
        startTime();
    }

    public void resume() {
        // After a user pause this does nothing; only the button clears isClickStop before calling
        // resume.
        if (!isClickStop) {
            isStarting = true;
            mContentView.getStartOrPauseView().setImageDrawable(ResourceUtil.getDrawable("ic_pause"));
            GameScriptCoreManager.getMatchManager().isStarting(isStarting);
            startTime();
        }

    }

    public boolean isStarting() {
        return isStarting;
    }
}
