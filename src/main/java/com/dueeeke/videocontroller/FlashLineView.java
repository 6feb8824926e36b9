/*
 * A Timer ticks every 10 ms on its own thread and posts a message. The handler then widens the
 * line by stepSize on each side, lowers alpha by 25 and invalidates. onDraw draws from centre
 * minus offset to centre plus offset and resets once the left end would pass 0. onMeasure supplies
 * viewWidth and stepSize, so nothing grows before the first measure. startTimer first cancels any
 * existing timer, so the repeated starts from the constructor, attach and setVisibility leave at
 * most one running.
 */
package com.dueeeke.videocontroller;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import java.util.Timer;
import java.util.TimerTask;

/**
 * A white line that grows outward from the horizontal centre while fading, then restarts. A timer
 * drives it whenever the view is set VISIBLE or attached, and it also starts on construction; it
 * stops when the view leaves its window.
 */
public class FlashLineView extends View {

    private Context context;
    private Paint paint;

    /**
     * Both are set in onMeasure. With a width of 1080, stepSize is 540/100 = 5 after integer
     * division.
     */
    private int viewWidth = 0;   // 控件宽
    private int stepSize = 0;     // 增长长度
    private int offset = 0;      // 总偏移量
    private int alpha = 255;    // 透明度

    private Timer timer;
    private TimerTask timerTask;

    public FlashLineView(Context context) {
        this(context, null);
    }

    public FlashLineView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FlashLineView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initPaint();
        startTimer();
    }

    private void initPaint() {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStrokeWidth(3f);
        paint.setColor(Color.WHITE);
    }

    private void drawFlash(Canvas canvas) {
        // With that width, the reset happens once offset reaches 545, after 109 ticks, about 1.09
        // s. Widths under 200 give stepSize 0, so the line never grows.
        if (viewWidth / 2 - offset < 0) {
            offset = 0;
            alpha = 255;
        }
        paint.setAlpha(alpha);
        canvas.drawLine(viewWidth / 2 - offset, 0, viewWidth / 2 + offset, 2f, paint);
    }

    /**
     * Field initialisers run before the constructor body, so the handler exists when startTimer
     * first runs. It is bound to the constructing thread, so invalidate is called there rather
     * than on the timer thread.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 3549) {
                offset += stepSize;
                alpha -= 25;
                invalidate();
            }
        }

    };

    private void startTimer() {

        // 先停止已有的计时器
        stopTimer();

        // 初始化
        offset = 0;
        alpha = 255;

        timer = new Timer();

        timerTask = new TimerTask() {
            @Override
            public void run() {
                handler.sendEmptyMessage(3549);
            }
        };

        // Zero delay with a 10 ms period gives about 100 ticks per second.
        timer.schedule(timerTask, 0, 10);
    }

    private void stopTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
            if (timerTask != null) {
                timerTask.cancel();
                timerTask = null;
            }
            // Clearing queued messages stops ticks already posted from the timer thread from
            // advancing the line after the cancel.
            if (handler != null) {
                handler.removeMessages(3549);
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();
        drawFlash(canvas);
        canvas.restore();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The width spec's size is used whatever its mode, so it can be an upper bound rather than
        // the final width.
        viewWidth = View.MeasureSpec.getSize(widthMeasureSpec);
        stepSize = (viewWidth / 2) / 100;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // INVISIBLE and GONE views wait for setVisibility(VISIBLE) to start.
        if (getVisibility() == VISIBLE) {
            startTimer();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopTimer();
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        switch (visibility) {
            case VISIBLE:
                startTimer();
                break;

            case GONE:
                stopTimer();
                break;
        }
    }
}
