/*
 * LinearLayout base for floating-window content; it keeps all three standard constructors so
 * subclasses can be built in code or inflated from XML.
 */
package com.c3733.sdk.gamescript.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * 悬浮窗布局基类
 */
public class FloatingLayout extends LinearLayout {

    public FloatingLayout(Context context) {
        super(context);
    }

    public FloatingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FloatingLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
