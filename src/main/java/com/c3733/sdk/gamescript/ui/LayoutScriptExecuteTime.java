/*
 * Builds the run-timer bar in code: a pause/start icon, the elapsed-time text and a close label on
 * a rounded, translucent black background. It sets no listeners and no time text itself; the
 * getters expose the three views to the code that drives them. FloatingWindowsTest shows the text
 * in the form 00 : 00 : 01, the icon switching between ic_pause and ic_start, and close stopping
 * the engine.
 */
package com.c3733.sdk.gamescript.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.c3733.sdk.gamescript.utils.DisplayUtils;
import com.c3733.sdk.gamescript.utils.ResourceUtil;

/**
 * 脚本运行计时悬浮窗布局：暂停/开始、计时、关闭
 */
public class LayoutScriptExecuteTime extends FloatingLayout {

    /**
     * Field initializers run before the constructor body, so dp10 is ready when initView uses it.
     */
    private int dp10 = DisplayUtils.getIns().dip2px(10);

    private ImageView startOrPauseView;
    private TextView countDownTextView;
    private TextView closeView;

    public LayoutScriptExecuteTime(Context context) {
        super(context);
        initView(context);
    }

    public LayoutScriptExecuteTime(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public LayoutScriptExecuteTime(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setPadding(dp10, dp10, dp10, dp10);
        GradientDrawable drawable = new GradientDrawable();
        // ARGB with alpha 0xCC, about 80% opaque black.
        drawable.setColor(0xCC000000);
        drawable.setCornerRadius(DisplayUtils.getIns().dip2px(20));
        setBackground(drawable);

        startOrPauseView = new ImageView(context);
        // Starts with the pause icon, which is the state while the timer runs.
        startOrPauseView.setImageDrawable(ResourceUtil.getDrawable("ic_pause"));
        int iconSize = DisplayUtils.getIns().dip2px(24);
        addView(startOrPauseView, new LinearLayout.LayoutParams(iconSize, iconSize));

        countDownTextView = new TextView(context);
        countDownTextView.setTextColor(Color.WHITE);
        countDownTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        countDownTextView.setPadding(dp10, 0, dp10, 0);
        // No text is set here, so it stays empty until the owner writes the elapsed time.
        addView(countDownTextView);

        closeView = new TextView(context);
        closeView.setText("关闭");
        closeView.setTextColor(Color.WHITE);
        closeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        addView(closeView);
    }

    public ImageView getStartOrPauseView() {
        return startOrPauseView;
    }

    public TextView getCountDownTextView() {
        return countDownTextView;
    }

    public TextView getCloseView() {
        return closeView;
    }
}
