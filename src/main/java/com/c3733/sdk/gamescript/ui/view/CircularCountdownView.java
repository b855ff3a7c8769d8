/*
 * Draws a 3.5-second circular countdown: a faint background ring, a white arc that shrinks from
 * full to empty, and the remaining whole seconds as text. startCountdown runs a polling loop on
 * the view's single-thread executor. The loop writes progress and countdownText about every 10 ms
 * and requests a redraw with postInvalidate, while onDraw on the UI thread only reads those
 * values. When time runs out, the loop sets the final values and calls shutdown, which stops the
 * executor and reports onFinish to the PrepareProgressListener.
 */
package com.c3733.sdk.gamescript.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.c3733.sdk.gamescript.ui.interfaces.PrepareProgressListener;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CircularCountdownView extends View {
    private Paint progressPaint;
    private Paint backgroundPaint;
    private Paint textPaint;
    private Thread mThread;
    private float progress;
    private String countdownText = "";
    private PrepareProgressListener progressListener;
    private static final int DURATION = 3500; // 动画时长3.5秒
    /**
     * Created once per view in init. After shutdown it accepts no new tasks, so a second
     * startCountdown on the same view throws RejectedExecutionException.
     */
    public ExecutorService mExecutorService;
    private long startTime;

    public CircularCountdownView(Context context) {
        super(context);
        init();
    }

    public CircularCountdownView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CircularCountdownView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // 圆环画笔（粗线条圆形边框）
        progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        progressPaint.setColor(0xFFFFFFFF);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(40); // 更粗的圆环宽度
        progressPaint.setStrokeCap(Paint.Cap.ROUND); // 端点圆角
        progressPaint.setPathEffect(new CornerPathEffect(30)); // 内部拐角圆角
        // 背景环画笔
        backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        backgroundPaint.setColor(0x80FFFFFF);
        backgroundPaint.setStyle(Paint.Style.STROKE);
        backgroundPaint.setStrokeWidth(40);
        // 文字画笔
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(0xFFFFFFFF);
        textPaint.setTextSize(120);
        textPaint.setAntiAlias(true); // 抗锯齿
        mExecutorService = Executors.newSingleThreadExecutor();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int centerX = getWidth() / 2;
        int centerY = getHeight() / 2;
        // Inset by half the stroke so the ring stays inside the view: a 300 by 300 view gives a
        // centre of 150 and a radius of 130.
        int radius = (int) (Math.min(centerX, centerY) - progressPaint.getStrokeWidth()/2);

        // 绘制背景环
        canvas.drawCircle(centerX, centerY, radius, backgroundPaint);

        // 绘制文字
        textPaint.setTextAlign(Paint.Align.CENTER);
        // The baseline is a fixed 20 pixels below the centre, whatever the text size.
        canvas.drawText(countdownText, centerX, centerY + 20, textPaint);

        // 绘制进度弧
        if (progress > 0) {
            // Progress 1 sweeps the whole circle and 0.25 sweeps 90 degrees, counter-clockwise
            // from the top, so the arc shrinks as time passes.
            float sweepAngle = -360 * progress;

            canvas.drawArc(
                    centerX - radius,
                    centerY - radius,
                    centerX + radius,
                    centerY + radius,
                    -90, // 起始角度（顶部）
                    sweepAngle,
                    false,
                    progressPaint
            );
        }
    }

    /**
     * 开始倒计时动画
     */
    public void startCountdown(PrepareProgressListener listener) {
        progressListener = listener;
        startTime = System.currentTimeMillis();
        // The Thread object serves only as a Runnable: the executor calls its run method and never
        // starts it as a separate thread.
        mThread = new Thread(new Runnable() {
            @Override
            public void run() {
                long millisSinceStart = System.currentTimeMillis() - startTime;
                while (millisSinceStart <= DURATION) {
                    float elapsedTime = (System.currentTimeMillis() - startTime) / (float) DURATION;
                    progress = 1f - elapsedTime;

                    // 更新倒计时文字（显示剩余秒数）
                    long remainingSeconds = (DURATION - millisSinceStart) / 1000;
                    countdownText = String.valueOf(remainingSeconds);

                    // postInvalidate is used because this loop runs off the UI thread.
                    postInvalidate();

                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    millisSinceStart = System.currentTimeMillis() - startTime;
                }
                // 倒计时结束
                progress = 0f;
                countdownText = "0";
                // Runs on the executor's thread, so onFinish is also called off the UI thread.
                shutdown();
            }
        });
        mExecutorService.execute(mThread);
    }

    /**
     * Every call reports onFinish again. An outside call made while the countdown runs leads to a
     * second report, because shutdown lets the running loop finish and call this method itself.
     */
    public void shutdown() {
        if (mExecutorService != null) {
            mExecutorService.shutdown();
            if (progressListener != null) {
                progressListener.onFinish();
            }
        }
    }
}
