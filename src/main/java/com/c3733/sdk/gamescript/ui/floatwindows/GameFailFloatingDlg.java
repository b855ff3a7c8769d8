/*
 * Full-screen, centred result window around the looper-done layout. Its confirm view dismisses it,
 * and setMessage replaces the layout's text.
 */
package com.c3733.sdk.gamescript.ui.floatwindows;

import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.c3733.sdk.gamescript.ui.BaseFloating;
import com.c3733.sdk.gamescript.ui.LayoutScriptLooperDone;

/**
 * 游戏脚本失败悬浮窗
 */
public class GameFailFloatingDlg extends BaseFloating<LayoutScriptLooperDone> {

    public GameFailFloatingDlg(LayoutScriptLooperDone contentView) {
        super(contentView);
        mLayoutParams.gravity = Gravity.CENTER;
        mLayoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        mLayoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        // initView runs only after the layout parameters are set, so that the base setup sees
        // them.
        initView();
    }

    @Override
    public void initView() {
        super.initView();
        mContentView.getSureView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissFloat();
            }
        });
    }

    public void setMessage(String tips) {
        mContentView.setMessage(tips);
    }
}
