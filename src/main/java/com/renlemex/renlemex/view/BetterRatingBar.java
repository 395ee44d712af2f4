/*
 * Draws a rating bar of maxSteps drawables, centred in the view, with the active drawable laid
 * over the inactive ones up to the current progress. Layout attributes set the starting progress,
 * the step, the step count, both drawables and their size and gap. Measuring, drawing and touch
 * handling all use the row width from getTotalProgressWidth, so they agree on where each drawable
 * sits. Dragging updates progress continuously, and lifting the finger snaps it to the step and
 * reports it to the listener.
 */
package com.renlemex.renlemex.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;

import com.renlemex.renlemex.R;

public class BetterRatingBar extends View {
    /**
     * Current rating in steps, from 0 to maxSteps; it may be fractional, and then one drawable is
     * drawn partly filled.
     */
    private float progress = 0f;
    /**
     * Snapping granularity applied when the finger lifts; only 1 and 0.5 change the value.
     */
    private float progressStep = 1f;
    private float maxSteps = 5;
    private int lastCanvasWidth = 0;
    private int stepDrawableSize;
    private int stepDrawablePadding;
    private Drawable inactiveDrawable;
    private Drawable activeDrawable;

    private MotionEvent.PointerCoords pointerCoords;
    private OnRatingChangedListener onRatingChangedListener;

    private Rect stepRect;
    private Rect activeRect;
    private Rect clipRect;
    private Paint stepPaint;

    /**
     * Called only when a touch gesture ends, with the snapped rating; setProgress does not call
     * it.
     */
    abstract public static class OnRatingChangedListener {
        public abstract void onRatingChanged(float rating);
    }

    public BetterRatingBar(Context context) {
        super(context);
        init(context, null);
    }

    public BetterRatingBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public BetterRatingBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * Width of all drawables plus the gaps between them. For example, size 40, padding 10 and 5
     * steps give 200 + 40 = 240, and a 300-wide view then starts the row at 30, with step i at 30
     * + 50i.
     */
    private int getTotalProgressWidth() {
        return (int) Math.ceil(stepDrawableSize * maxSteps + stepDrawablePadding * (maxSteps-1));
    }

    /**
     * When inflated from XML, each styled attribute falls back to the field's current default. The
     * touch coordinates and rects are allocated once here and reused on every draw and touch.
     */
    private void init(Context context, @Nullable AttributeSet attrs) {
        if (attrs != null) {
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.BetterRatingBar);

            progress = ta.getFloat(4, progress);
            progressStep= ta.getFloat(6, progressStep);
            maxSteps = ta.getFloat(5, maxSteps);

            inactiveDrawable = ta.getDrawable(3);
            activeDrawable = ta.getDrawable(0);

            stepDrawableSize = ta.getDimensionPixelSize(2, stepDrawableSize);
            stepDrawablePadding = ta.getDimensionPixelSize(1, stepDrawablePadding);

            ta.recycle();
        }

        pointerCoords = new MotionEvent.PointerCoords();

        stepPaint = new Paint();
        stepPaint.setAntiAlias(true);
        stepPaint.setFilterBitmap(true);
        stepPaint.setColor(0xffff0000);

        stepRect = new Rect();
        activeRect = new Rect();
        clipRect = new Rect();
    }

    /**
     * With step 1 the value is rounded to the nearest whole number. With step 0.5 the fractional
     * part decides: 2.1 gives 2, 2.3 and 2.6 give 2.5, 2.8 gives 3, and 2.5 stays 2.5. Any other
     * step returns the value unchanged.
     */
    private float treatProgressValue(float progress) {
        if (progressStep == 1f) {
            return Math.round(progress);
        } else if (progressStep == 0.5f) {
            double floor = Math.floor((double)progress);
            double diff = ((double)progress) - floor;
            if (diff > 0.5) {
                if (diff >= 0.75) {
                    return (float)(floor + 1);
                }
                return (float)(floor + 0.5);
            } else {
                if (diff >= 0.25) {
                    return (float)(floor + 0.5);
                }
                return (float)floor;
            }
        }

        return progress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        lastCanvasWidth = canvas.getWidth();
        // Made in code, or from a layout without both drawables, the bar has nothing to draw.
        if (inactiveDrawable == null || activeDrawable == null) return;
        int totalProgressWidth = getTotalProgressWidth();
        int startLeft = (canvas.getWidth() - totalProgressWidth) / 2;
        int startTop = (canvas.getHeight() - stepDrawableSize) / 2;

        // Draw background and active drawable
        int left = startLeft;
        boolean activeFound = false;
        for (int i = 0; i < maxSteps; ++i) {
            stepRect.left = left + stepDrawableSize * i + stepDrawablePadding * i;
            stepRect.right = stepRect.left + stepDrawableSize;
            stepRect.top = startTop;
            stepRect.bottom = stepRect.top + stepDrawableSize;

            // Draw background step
            inactiveDrawable.setBounds(stepRect);
            inactiveDrawable.draw(canvas);

            // Draw active step
            if (!activeFound) {
                activeRect.set(stepRect);
                // Steps wholly below progress get the full active drawable. The first step that
                // progress does not reach is drawn clipped and ends the active pass, while
                // inactive drawables are still drawn for every step.
                if (progress >= i + 1) {
                    activeDrawable.setBounds(activeRect);
                    activeDrawable.draw(canvas);
                } else if (progress%(i+1) > 0) {
                    // Clip active drawable
                    clipRect.set(activeRect);
                    // Trace with progress 2.4 at i = 2: 2.4 % 3 is 2.4 and stepProgress is 0.6, so
                    // the clip keeps 40 - 24 = 16 of 40 pixels. With a whole progress such as 2,
                    // the clip width is 0 and nothing active shows.
                    float stepProgress = (i+1) - progress;

                    clipRect.right = (int) (clipRect.left + (stepDrawableSize - (stepDrawableSize * stepProgress)));
                    // Save and restore keep the clip to this one drawable.
                    canvas.save();
                    canvas.clipRect(clipRect);
                    activeDrawable.setBounds(activeRect);
                    activeDrawable.draw(canvas);
                    canvas.restore();

                    // Stop drawing active rects
                    activeFound = true;
                }
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Calculate total size for drawing
        int totalWidth = getTotalProgressWidth();
        // Height is one drawable. Each spec below is widened to at least the content size and
        // keeps its original mode.
        int totalHeight = (int) Math.ceil(stepDrawableSize);

        // Update measure with new width and height, keeping each spec's mode
        widthMeasureSpec = MeasureSpec.makeMeasureSpec(Math.max(MeasureSpec.getSize(widthMeasureSpec), totalWidth), MeasureSpec.getMode(widthMeasureSpec));
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(Math.max(MeasureSpec.getSize(heightMeasureSpec), totalHeight), MeasureSpec.getMode(heightMeasureSpec));

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
        // Down and move map the finger's x linearly onto 0..maxSteps without snapping. Returning
        // true keeps the rest of the gesture coming to this view.
        if (event.getAction() == MotionEvent.ACTION_MOVE || event.getAction() == MotionEvent.ACTION_DOWN) {
            int width = getRight()-getLeft();

            int totalProgressWidth = getTotalProgressWidth();
            int totalRatingLeft = (width - totalProgressWidth) / 2;

            event.getPointerCoords(0, pointerCoords);
            if (pointerCoords.x >= totalRatingLeft && pointerCoords.x <= totalRatingLeft+totalProgressWidth) {
                // For example, x at 120 into a 240-wide row with 5 steps gives 2.5. Touches
                // outside the row leave progress unchanged.
                progress = maxSteps * ((pointerCoords.x-totalRatingLeft)/(float)totalProgressWidth);
                invalidate();
            }
            return true;
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            // Snaps the last dragged value, then notifies the listener with it.
            progress = treatProgressValue(progress);
            invalidate();
            if (onRatingChangedListener != null) {
                onRatingChangedListener.onRatingChanged(progress);
            }
        }

        return false;
    }

    public void setOnRatingChangedListener(OnRatingChangedListener onRatingChangedListener) {
        this.onRatingChangedListener = onRatingChangedListener;
    }

    /**
     * Clamps to 0..maxSteps and redraws; unlike a touch, it neither snaps to the step nor notifies
     * the listener.
     */
    public void setProgress(float progress) {
        if (progress > maxSteps) {
            progress = maxSteps;
        } else if (progress < 0) {
            progress = 0;
        }

        this.progress = progress;
        invalidate();
    }
}
