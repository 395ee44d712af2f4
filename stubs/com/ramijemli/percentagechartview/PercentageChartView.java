// Stand-in: com.ramijemli.percentagechartview.PercentageChartView (not served): a ring filled to the percentage it is given, with only the members the code calls; it draws no text (the app's layouts show their figures in their own views).
package com.ramijemli.percentagechartview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class PercentageChartView extends View {

    private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private float progress;
    private int animationDuration = 400;
    private ValueAnimator animator;

    public PercentageChartView(Context context) {
        this(context, null);
    }

    /**
     * The attributes are passed only to View, and none of the chart's own XML attributes are read,
     * unlike the library. Layouts therefore show these fixed gray colors until the setters are
     * called.
     */
    public PercentageChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        backgroundPaint.setStyle(Paint.Style.STROKE);
        backgroundPaint.setColor(Color.LTGRAY);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setColor(Color.DKGRAY);
    }

    /** Progress in percent (0 to 100), moved there over the animation duration when animate is set. */
    public void setProgress(float progress, boolean animate) {
        if (animator != null) animator.cancel();
        if (!animate) {
            this.progress = progress;
            invalidate();
            return;
        }
        animator = ValueAnimator.ofFloat(this.progress, progress);
        animator.setDuration(animationDuration);
        animator.addUpdateListener(animation -> {
            this.progress = (float) animation.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    public void setProgressColor(int color) {
        progressPaint.setColor(color);
        invalidate();
    }

    public void setBackgroundBarColor(int color) {
        backgroundPaint.setColor(color);
        invalidate();
    }

    public void setAnimationDuration(int duration) {
        animationDuration = duration;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(), getHeight() - getPaddingTop() - getPaddingBottom());
        if (size <= 0) return;
        // Ring thickness is always a twelfth of the drawing size, for example 12 px on a 144 px
        // square, because this class offers no thickness setter.
        float stroke = size / 12f;
        backgroundPaint.setStrokeWidth(stroke);
        progressPaint.setStrokeWidth(stroke);
        float cx = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float radius = (size - stroke) / 2f;
        oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
        canvas.drawArc(oval, 0, 360, false, backgroundPaint);
        canvas.drawArc(oval, -90, 360 * Math.max(0, Math.min(100, progress)) / 100f, false, progressPaint);
    }
}
