/*
 * Builds a centered white card with a title, a message that can be replaced, and a full-width
 * gradient close button, all created in code by initView. Every constructor calls initView right
 * after the superclass constructor. Callers change the message through setMessage or
 * getMessageView. getSureView exposes the close button so callers can attach their own click
 * handling, because this class sets no listener on it.
 */
package com.c3733.sdk.gamescript.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.c3733.sdk.gamescript.utils.DisplayUtils;

public class LayoutScriptLooperDone extends FloatingLayout {

    /**
     * These pixel sizes are computed by field initializers, which run after the superclass
     * constructor and before any constructor body, so they are ready when initView uses them.
     */
    private int dp15 = DisplayUtils.getIns().dip2px(15);

    private int dp30 = DisplayUtils.getIns().dip2px(30);

    private TextView messageView;
    private TextView sureView;

    public LayoutScriptLooperDone(Context context) {
        super(context);
        initView(context);
    }

    public LayoutScriptLooperDone(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public LayoutScriptLooperDone(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Makes this layout fill its parent and centers a single wrap-content card inside it; the
     * title, message and button are added to the card in top-to-bottom order.
     */
    private void initView(Context context) {
        setBackgroundColor(Color.TRANSPARENT);
        LinearLayout.LayoutParams selfParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT
        );
        setLayoutParams(selfParams);
        setGravity(Gravity.CENTER);

        LinearLayout containLayout = new LinearLayout(context);
        containLayout.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        ));
        // Sets a lower bound on the card width; with WRAP_CONTENT the card grows past 260dp only
        // when a child needs more room.
        containLayout.setMinimumWidth(DisplayUtils.getIns().dip2px(260));
        containLayout.setOrientation(LinearLayout.VERTICAL);
        containLayout.setBackground(createBackGround());
        containLayout.setGravity(Gravity.CENTER_HORIZONTAL);

//        title view
        TextView titleView = new TextView(context);

        LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        titleParams.topMargin = dp30;
        titleView.setLayoutParams(titleParams);
        titleView.setText("温馨提示");
        titleView.setTextColor(0xff333333);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        containLayout.addView(titleView);

//        message view
        messageView = new TextView(context);
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        messageView.setText("战斗失败,脚本运行结束");
        messageView.setTextColor(0x992F3338);
        // The 30dp top and bottom padding spaces the message from the title and the button without
        // margins; the color's alpha byte of 0x99 makes the text partly transparent.
        messageView.setPadding(dp15, dp30, dp15, dp30);
        messageView.setGravity(Gravity.CENTER);
        messageView.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        ));
        containLayout.addView(messageView);

        sureView = new TextView(context);
        sureView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        sureView.setText("关闭");
        sureView.setTextColor(Color.WHITE);
        sureView.setPadding(20, 20, 20, 20);
        sureView.setGravity(Gravity.CENTER);

        sureView.setBackground(createCloseGround());
        // MATCH_PARENT width with 30dp side margins makes the button span the card minus 60dp; the
        // height is fixed at 45dp, and the 20dp bottom margin closes off the card.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                DisplayUtils.getIns().dip2px(45)
        );


        layoutParams.setMargins(dp30, 0, dp30, DisplayUtils.getIns().dip2px(20));

        sureView.setLayoutParams(layoutParams);
        containLayout.addView(sureView);
        // The card is the only direct child of this layout, and Gravity.CENTER set above keeps it
        // centered.
        this.addView(containLayout);

    }

    /**
     * Returns the close button so the owner can attach the dismiss action, since no click listener
     * is set here.
     */
    public TextView getSureView() {
        return sureView;
    }

    /**
     * Each call creates a new white rectangle drawable with 16dp corners for the card background.
     */
    private GradientDrawable createBackGround() {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setColor(Color.WHITE);
        drawable.setCornerRadius(DisplayUtils.getIns().dip2px(16));
        return drawable;
    }

    /**
     * Builds a left-to-right two-color gradient; GradientDrawable limits the corner radius to half
     * the smaller side, so a 40dp radius on the 45dp-high button gives fully rounded ends.
     */
    private GradientDrawable createCloseGround() {
        GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,
                new int[]{0xFF21B98A, 0xFF6DDC8C});
        gradientDrawable.setCornerRadius(DisplayUtils.getIns().dip2px(40));
        return gradientDrawable;
    }

    public TextView getMessageView() {
        return messageView;
    }

    /**
     * Replaces the default message text; as with any TextView change, it has to run on the UI
     * thread.
     */
    public void setMessage(String message) {
        messageView.setText(message);
    }

}
