/*
 * Builds a full-screen relative layout with a progress view in the center and two equal buttons
 * pinned 25dp above the bottom, and starts the progress view as the last step of construction.
 * Each button first calls clear() on the progress view and then notifies the
 * StartPageActionListener: cancel calls onCancel and skip calls onFinish. initView attaches the
 * progress listener to the progress view only once, so this class attaches only a listener passed
 * to the two-argument constructor.
 */
package com.c3733.sdk.gamescript.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.c3733.sdk.gamescript.ui.view.AscViewWithText;
import com.c3733.sdk.gamescript.utils.DisplayUtils;

public class LayoutStartGameScript extends RelativeLayout {

    /**
     * Read from the context resources in initView before the progress view is configured, because
     * dixToDp reads it to size that view.
     */
    private DisplayMetrics displayMetrics;

    private AscViewWithText ascViewWithText;

    /**
     * Read when a button is clicked, so a listener set after construction still receives button
     * actions; when it is null, a click only clears the progress view.
     */
    private StartPageActionListener actionListener;

    private AscViewWithText.IProgressListener progressListener;

    private TextView cancelView;
    private TextView skipView;

    public void setProgressListener(AscViewWithText.IProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    public AscViewWithText getAscViewWithText() {
        return ascViewWithText;
    }

    public void setActionListener(StartPageActionListener actionListener) {
        this.actionListener = actionListener;
    }

    /**
     * The listener is stored before initView runs, because initView is where it gets added to the
     * progress view.
     */
    public LayoutStartGameScript(Context context, AscViewWithText.IProgressListener progressListener) {
        super(context);
        this.progressListener = progressListener;
        Log.d("GameScriptDialog", String.valueOf(progressListener == null));
        initView(context);
    }

    public LayoutStartGameScript(Context context) {
        super(context);
        initView(context);
    }

    public LayoutStartGameScript(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public LayoutStartGameScript(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public LayoutStartGameScript(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    private void initView(Context context) {
        //add ascView
        LayoutParams thisLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        setLayoutParams(thisLayoutParams);

        LayoutParams ascParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        ascParams.addRule(RelativeLayout.CENTER_IN_PARENT);

        displayMetrics = context.getResources().getDisplayMetrics();

        ascViewWithText = new AscViewWithText(context, null);
        // The chained setters configure colors, text size and custom drawing; the two size
        // arguments go through dixToDp, so they scale with the shorter screen side.
        ascViewWithText.setBgPaintColor(0x5cffffff).setCirclePaintColor(0xffffffff).setTextSize(200)
                .setCustomDraw(dixToDp(58), dixToDp(12), 1);
        // Skipped when the view is built by a constructor that takes no listener.
        if (progressListener != null) {
            ascViewWithText.addListener(progressListener);
        }
        addView(ascViewWithText, ascParams);

        //  add bottom button
        LayoutParams containLayoutParams = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT
        );
        // The 25dp bottom margin and ALIGN_PARENT_BOTTOM pin the button row to the bottom edge,
        // while the progress view stays centered.
        containLayoutParams.bottomMargin = DisplayUtils.getIns().dip2px(25);
        containLayoutParams.addRule(ALIGN_PARENT_BOTTOM);
        LinearLayout containLayout = new LinearLayout(context);
        containLayout.setGravity(Gravity.CENTER);
        containLayout.setLayoutParams(containLayoutParams);
        addView(containLayout);

        cancelView = new TextView(context);
        cancelView.setGravity(Gravity.CENTER);
        cancelView.setText("取消");
        cancelView.setTextColor(Color.WHITE);
        cancelView.setBackground(createBackGround());
        cancelView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        // Both buttons are 136dp by 48dp, and the skip button adds a 25dp left margin, so the
        // centered row is 297dp wide.
        LinearLayout.LayoutParams cancelParams = new LinearLayout.LayoutParams(
                DisplayUtils.getIns().dip2px(136),
                DisplayUtils.getIns().dip2px(48)
        );
        cancelView.setLayoutParams(cancelParams);
        containLayout.addView(cancelView);
        cancelView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ascViewWithText.clear();
                if (actionListener != null) {
                    actionListener.onCancel();
                }
            }
        });

        skipView = new TextView(context);
        skipView.setGravity(Gravity.CENTER);
        skipView.setText("跳过倒计时");
        skipView.setTextColor(Color.WHITE);
        skipView.setBackground(createBackGround());
        skipView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        LinearLayout.LayoutParams skipParams = new LinearLayout.LayoutParams(
                DisplayUtils.getIns().dip2px(136),
                DisplayUtils.getIns().dip2px(48)
        );
        skipParams.leftMargin = DisplayUtils.getIns().dip2px(25);
        skipView.setLayoutParams(skipParams);
        containLayout.addView(skipView);

        skipView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the same order as cancel, clearing the progress view before calling the
                // listener, but calls onFinish instead of onCancel.
                ascViewWithText.clear();
                if (actionListener != null) {
                    actionListener.onFinish();
                }
            }
        });
        // Called last, after the listener is attached and the view is added to this layout, so the
        // listener is registered before start() runs.
        ascViewWithText.start();
    }


    /**
     * Uses the same scaling as the static helper in LayoutScriptPlanMain, but with this context's
     * display metrics; for example, 1440x2560 at density 3.5 has a short side of about 411.4dp, so
     * 12 gives 411.4*12/360*3.5+0.5 ≈ 48.5, which truncates to 48px.
     */
    public int dixToDp(float dpValue) {
        int heightPixels = displayMetrics.heightPixels;
        int widthPixels = displayMetrics.widthPixels;
        float density = displayMetrics.density;
        float width = Math.min(widthPixels / density, heightPixels / density);
        return (int) (width * dpValue / 360 * density + 0.5f);
    }

    /**
     * Each call returns a new translucent white drawable with a 1dp dark outline and 36dp corners,
     * so the two buttons never share one drawable.
     */
    private GradientDrawable createBackGround() {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setColor(0x4dffffff);
        drawable.setStroke(DisplayUtils.getIns().dip2px(1), 0x99000000);
        drawable.setCornerRadius(DisplayUtils.getIns().dip2px(36));
        return drawable;
    }

    /**
     * The host implements this to react to the two buttons, with onCancel for cancel and onFinish
     * for skip.
     */
    public interface StartPageActionListener {
        void onCancel();

        void onFinish();
    }

}
