/*
 * Shows a LayoutStartGameScript full-screen over a half-transparent black backdrop and forwards
 * its cancel and skip actions to the FloatingManager singleton. The inner layout is built with
 * this object as both its progress listener and its action listener. getAscViewWithText hands out
 * the progress view that the inner layout created. initView casts the context to Activity, so
 * these constructors expect an Activity context.
 */
package com.c3733.sdk.gamescript.ui;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.LinearLayout;

import com.c3733.sdk.gamescript.ui.floatwindows.FloatingManager;
import com.c3733.sdk.gamescript.ui.view.AscViewWithText;
import com.c3733.sdk.gamescript.utils.DisplayUtils;

/**
 * 主悬浮窗布局
 */
public class LayoutScriptPlanMain extends FloatingLayout implements AscViewWithText.IProgressListener,
        LayoutStartGameScript.StartPageActionListener {
    private DisplayUtils displayUtils;

    private AscViewWithText ascViewWithText;

    private AscViewWithText.IProgressListener progressListener;

    public void setProgressListener(AscViewWithText.IProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    private LayoutStartGameScript.StartPageActionListener actionListener;

    public void setActionListener(LayoutStartGameScript.StartPageActionListener actionListener) {
        this.actionListener = actionListener;
    }

    public LayoutScriptPlanMain(Context context) {
        super(context);
        initView(context);
    }

    public LayoutScriptPlanMain(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LayoutScriptPlanMain(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        displayUtils = new DisplayUtils((Activity) context);
        setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT
        ));

        // ARGB 0x80000000 is black at about half opacity, drawn behind the inner layout.
        setBackgroundColor(0x80000000);

        // Passing this to the constructor makes it the progress listener before the inner layout
        // builds and starts its progress view.
        LayoutStartGameScript layoutStartGameScript = new LayoutStartGameScript(context, this);
        layoutStartGameScript.setLayoutParams(
                new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT));
        layoutStartGameScript.setActionListener(this);
        layoutStartGameScript.setProgressListener(this);
        ascViewWithText = layoutStartGameScript.getAscViewWithText();
        addView(layoutStartGameScript);
    }


    /**
     * Scales a dp value against the screen's shorter side as if that side were 360dp, then
     * converts to pixels with rounding; for example, 1080x1920 at density 3 has a 360dp short
     * side, so 58 gives 360*58/360*3+0.5 = 174.5, which truncates to 174px.
     */
    public static int dixToDp(float dpValue) {
        DisplayMetrics displayMetrics = DisplayUtils.getIns().getDisplayMetrics();
        int heightPixels = displayMetrics.heightPixels;
        int widthPixels = displayMetrics.widthPixels;
        float density = displayMetrics.density;
        float width = Math.min(widthPixels / density, heightPixels / density);
        return (int) (width * dpValue / 360 * density + 0.5f);
    }

    public AscViewWithText getAscViewWithText() {
        return ascViewWithText;
    }

    /**
     * Runs when the inner layout's cancel button is pressed, after that layout has cleared its
     * progress view.
     */
    @Override
    public void onCancel() {
        FloatingManager.getInstance().mainFloatCancelScript();
    }

    /**
     * Runs when the skip button is pressed, also after clear(); it removes the main floating
     * window instead of cancelling the script.
     */
    @Override
    public void onFinish() {
        FloatingManager.getInstance().removeMainFloating();
    }
}
