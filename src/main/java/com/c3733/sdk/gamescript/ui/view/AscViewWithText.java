/*
 * Draws a ring countdown that shows 3, 2, 1: a full background circle, a foreground arc that
 * shrinks from totalAngle to zero over three seconds, and the current digit in the centre. Callers
 * configure it with the chained setters, and setCustomDraw must run first because it builds
 * circleRectF and sets the nonzero percentDraw that onDraw and onMeasure rely on. start() drives a
 * ValueAnimator, and startAnim turns its fraction into drawAngle before each redraw. When the
 * animation ends, the registered IProgressListener fires once and is dropped, while clear()
 * cancels the animation without reporting a finish.
 */
package com.c3733.sdk.gamescript.ui.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

public class AscViewWithText extends View {
    private Paint circlePaint, bgPaint;
    private RectF circleRectF;
    /**
     * ringWidth is the stroke width of both rings. A startAngle of -90 puts the arc start at the
     * top.
     */
    private int ringWidth = 50, startAngle = -90, totalAngle = 360, drawAngle = 360;
    private Paint textPaint;
    private ValueAnimator valueAnimator;
    /**
     * Share of the circle set by setCustomDraw; while it is 0, onDraw draws nothing at all.
     */
    private float percentDraw = 0f;
    private IProgressListener listener;

    public interface IProgressListener {
        void onFinish();
    }

    /**
     * Reused for the text bounds on each onDraw, so measuring the digit does not allocate on every
     * frame.
     */
    Rect minRect = new Rect();

    public AscViewWithText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }


    private void init() {
        circlePaint = new Paint();
        circlePaint.setColor(Color.WHITE);
        circlePaint.setStrokeWidth(ringWidth);
        circlePaint.setStyle(Paint.Style.STROKE);
        circlePaint.setStrokeCap(Paint.Cap.ROUND);
        circlePaint.setStrokeJoin(Paint.Join.ROUND);
        circlePaint.setAntiAlias(true);

        bgPaint = new Paint();
        bgPaint.setColor(Color.parseColor("#FFB6C1"));
        bgPaint.setStrokeWidth(ringWidth);
        bgPaint.setStyle(Paint.Style.STROKE);

        textPaint = new TextPaint();
        textPaint.setTextSize(140);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setFakeBoldText(true);
        textPaint.setAntiAlias(true);
        textPaint.setSubpixelText(true);
    }

    public AscViewWithText setTextSize(float textsize) {
        textPaint.setTextSize(textsize);
        return this;
    }

    public AscViewWithText setStartAngle(int startAngle) {
        this.startAngle = startAngle;
        return this;
    }

    public AscViewWithText setCirclePaintColor(int color) {
        circlePaint.setColor(color);
        return this;
    }

    public AscViewWithText setBgPaintColor(int color) {
        bgPaint.setColor(color);
        return this;
    }

    /**
     * @param padding      外边距，值越大，圆环越小
     * @param ringSize     圆环宽度，值越大，宽度越大
     * @param percentAngle 角度占比
     */
    public AscViewWithText setCustomDraw(int padding, int ringSize, float percentAngle) {
        percentDraw = percentAngle;
        ringWidth = ringSize;
        //根据百分比计算出绘制的总角度(0-100%)
        if (percentAngle < 1) totalAngle *= percentAngle;
        circlePaint.setStrokeWidth(ringWidth);
        bgPaint.setStrokeWidth(ringWidth);
        //注： ringWidth=10 ，setStrokeWidth 画笔宽度为10， ringWidth/2 表示正中间落笔位置，十分关键
        circleRectF = new RectF(ringWidth / 2f, ringWidth / 2f, padding * 2 + ringWidth * 3 / 2f, padding * 2 + ringWidth * 3 / 2f);
        return this;
    }

    /**
     * 开始动画
     */
    public void start() {
        // startAnim reads only the animated fraction, so this just runs a 3000 ms timeline from 0
        // to 1.
        valueAnimator = ValueAnimator.ofInt(0, 1).setDuration(3000);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                startAnim(valueAnimator);
            }
        });
        valueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Clearing the listener and the animator here keeps onFinish to one call per
                // start.
                if (listener != null) listener.onFinish();
                listener = null;
                valueAnimator = null;
            }
        });
        valueAnimator.start();
    }

    /**
     * 更新值 角度
     */
    public void startAnim(ValueAnimator valueAnimator) {
        float fraction = valueAnimator.getAnimatedFraction();
        // Counts down from totalAngle: with a total of 360, fraction 0.5 gives a 180-degree arc,
        // and the end of the animation gives 0.
        drawAngle = totalAngle - (int) (totalAngle * fraction);
        invalidate();
    }

    public void addListener(IProgressListener listener) {
        this.listener = listener;
    }

    public void clear() {
        // The listener is dropped before cancel because cancelling also runs onAnimationEnd, which
        // would otherwise report a finish.
        this.listener = null;
        if (valueAnimator != null) {
            valueAnimator.cancel();
            valueAnimator = null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (percentDraw == 0f) return;
        canvas.drawArc(circleRectF, 0, 360, false, bgPaint);
        // Before start, drawAngle is still 360, so when setCustomDraw has cut totalAngle below
        // that, only the background ring shows.
        if (drawAngle <= totalAngle) {
            // A negative sweep draws counter-clockwise from startAngle.
            canvas.drawArc(circleRectF, startAngle, -drawAngle, false, circlePaint);
            String text = "";
            // The digit depends on the remaining angle, not on the fraction. With a 360 total,
            // each digit lasts about one second, but with 270, the 3 shows only while at least 240
            // degrees remain, which is roughly the first third of a second.
            if (drawAngle < 120) text = "1";
            else if (drawAngle < 240) text = "2";
            else if (drawAngle > 360) return;
            else text = "3";
            textPaint.getTextBounds(text, 0, 1, minRect);
            // The baseline sits half the glyph's bound height below the centre, so the digit
            // appears vertically centred.
            canvas.drawText(text, getWidth() / 2f, getHeight() / 2f + (minRect.bottom - minRect.top) / 2f, textPaint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int maxWidth = widthSize;
        int maxHeight = heightSize;
        // Under AT_MOST, the size wraps the ring: the rect side, plus one ringWidth for the stroke
        // halves on both sides, plus the view padding. The earlier example gives 240 plus padding.
        // circleRectF must already exist here, so setCustomDraw has to be called before layout.
        if (widthMode == MeasureSpec.AT_MOST) {
            maxWidth = (int) (getPaddingLeft() + (circleRectF.right - circleRectF.left) + ringWidth + getPaddingRight());
        }
        if (heightMode == MeasureSpec.AT_MOST) {
            maxHeight = (int) (getPaddingTop() + (circleRectF.bottom - circleRectF.top) + ringWidth + getPaddingBottom());
        }
        setMeasuredDimension(maxWidth, maxHeight);
    }
}
