/*
 * Full-screen, centred start window wrapping the plan layout. The constructor wires the layout's
 * callbacks and asks the controller to pre-download bitmaps for the current game script bean. A
 * cancel on the start page reaches the listener's onCancel. A finish from either the start-page
 * action or the progress view reaches onFloatingCountDownFinish.
 */
package com.c3733.sdk.gamescript.ui.floatwindows;

import android.app.Activity;
import android.view.Gravity;
import android.view.WindowManager;

import com.c3733.sdk.gamescript.GameScriptInitHelper;
import com.c3733.sdk.gamescript.ui.BaseFloating;
import com.c3733.sdk.gamescript.ui.LayoutScriptPlanMain;
import com.c3733.sdk.gamescript.ui.LayoutStartGameScript;
import com.c3733.sdk.gamescript.ui.interfaces.CountDownFinishListener;
import com.c3733.sdk.gamescript.ui.view.AscViewWithText;
import com.c3733.sdk.gamescript.utils.ScriptControllerUtil;

public class ScriptPlanMainDlg extends BaseFloating<LayoutScriptPlanMain> {
    private CountDownFinishListener countDownFinishListener;
    private WindowManager windowManager;
    private ScriptControllerUtil controllerUtil;

    /**
     * Set after construction. Until then, the callbacks wired in initView find it null and are
     * dropped.
     */
    public void setCountDownFinishListener(CountDownFinishListener countDownFinishListener) {
        this.countDownFinishListener = countDownFinishListener;
    }

    public ScriptPlanMainDlg(Activity activity, ScriptControllerUtil controllerUtil) {
        super(new LayoutScriptPlanMain(activity));
        this.controllerUtil = controllerUtil;
        mLayoutParams.gravity = Gravity.CENTER;
        mLayoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        mLayoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        initView();
        // The pre-download starts during construction, so controllerUtil must be non-null here.
        controllerUtil.toPreDownloadBitmap(GameScriptInitHelper.getDefault().getGameScriptBean());
    }

    @Override
    public void initView() {
        super.initView();
        mContentView.setActionListener(new LayoutStartGameScript.StartPageActionListener() {
            @Override
            public void onCancel() {
                if (countDownFinishListener != null) {
                    countDownFinishListener.onCancel();
                }
            }

            @Override
            public void onFinish() {
                if (countDownFinishListener != null) {
                    countDownFinishListener.onFloatingCountDownFinish();
                }
            }
        });

        // The progress view's finish leads to the same callback as the start-page finish, so
        // either path opens the run timer.
        mContentView.setProgressListener(new AscViewWithText.IProgressListener() {
            @Override
            public void onFinish() {
                if (countDownFinishListener != null) {
                    countDownFinishListener.onFloatingCountDownFinish();
                }
            }
        });
    }
}
