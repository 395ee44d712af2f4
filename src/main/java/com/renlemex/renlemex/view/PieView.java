/*
 * Draws a circular progress dial: a full ring in the outer paint, a wedge outlined in the inner
 * paint whose sweep follows progressPercent, and a filled centre disc that hides the wedge's
 * radial edges so only the stroked arc along the rim shows. init reads colours and widths from XML
 * attributes before building the paints from them, and the colour setters rebuild a paint. A
 * Handler on the main looper posts a redraw every 16 ms while the view is attached, so onDraw
 * always reads the latest progress even though setProgressPercent never invalidates.
 */
package com.renlemex.renlemex.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import com.renlemex.renlemex.R;

public class PieView extends View {

    private int             centreStrokeColour;
    private int             innerStrokeColour;
    private int             outerStrokeColour;
    private int[]           colours;
    private Handler         handler;
    private Runnable        redrawLoop;
    private Paint           centrePaint;
    private Paint           outerStrokePaint;
    private Paint           innerStrokePaint;
    private Paint           centreStrokePaint;
    private float           innerStrokeWidth;
    private float           outerStrokeWidth;
    private float           padding;
    /**
     * Percentage read by onDraw; 0 or less draws no progress arc.
     */
    private float           progressPercent = 0f;
    private RectF           centreRect      = new RectF();
    /**
     * Reused each frame for the arc bounds, then shrunk in place for the centre disc, so onDraw
     * allocates nothing.
     */
    private RectF           scratchRect     = new RectF();

    public PieView(Context context) {
        super(context);
        init(context, null);
    }

    public PieView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public PieView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    /**
     * Attributes fall back to the current field values, still 0 here, so an unset colour or width
     * is 0; the paint setups below must run after these reads because they copy the fields.
     */
    private void init(Context context, AttributeSet attributeSet) {
        if (attributeSet != null) {
            TypedArray styledAttrs = context.obtainStyledAttributes(attributeSet, R.styleable.PieView);
            outerStrokeColour = styledAttrs.getColor(R.styleable.PieView_outerStroke, outerStrokeColour);
            outerStrokeWidth = styledAttrs.getDimension(R.styleable.PieView_outerStrokeWidth, outerStrokeWidth);
            innerStrokeColour = styledAttrs.getColor(R.styleable.PieView_innerStroke, innerStrokeColour);
            innerStrokeWidth = styledAttrs.getDimension(R.styleable.PieView_innerStrokeWidth, innerStrokeWidth);
            centreStrokeColour = styledAttrs.getColor(R.styleable.PieView_centreStroke, centreStrokeColour);
            styledAttrs.recycle();
        }

        // Bound to the main looper so the loop's invalidate calls run on the UI thread.
        handler = new Handler(context.getMainLooper());
        setupOuterStrokePaint();
        setupInnerStrokePaint();
        setupCentrePaint();

        // Reposts itself once a frame (16 ms) while attached, so the view redraws all the time and
        // a new progress value shows without a call to invalidate.
        redrawLoop = new Runnable() {
            @Override
            public void run() {
                invalidate();
                handler.postDelayed(this, 16);
            }
        };
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Removing first keeps a repeated attach from starting a second loop beside the first.
        handler.removeCallbacks(redrawLoop);
        handler.post(redrawLoop);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the loop so the handler no longer keeps redrawing a detached view.
        handler.removeCallbacks(redrawLoop);
        super.onDetachedFromWindow();
    }

    private void setupCentrePaint() {
        centrePaint = new Paint();
        centrePaint.setAntiAlias(true);
        // The centre disc starts white; setCentreStrokeColour replaces this paint.
        centrePaint.setColor(getResources().getColor(R.color.white));
        centrePaint.setStyle(Paint.Style.FILL);
    }

    private void setupInnerStrokePaint() {
        innerStrokePaint = new Paint();
        innerStrokePaint.setAntiAlias(true);
        innerStrokePaint.setColor(innerStrokeColour);
        innerStrokePaint.setStyle(Paint.Style.STROKE);
        innerStrokePaint.setStrokeWidth(innerStrokeWidth);
        // Round caps give the progress arc rounded ends.
        innerStrokePaint.setStrokeCap(Paint.Cap.ROUND);
    }

    private void setupOuterStrokePaint() {
        outerStrokePaint = new Paint();
        outerStrokePaint.setAntiAlias(true);
        outerStrokePaint.setColor(outerStrokeColour);
        outerStrokePaint.setStyle(Paint.Style.STROKE);
        outerStrokePaint.setStrokeWidth(outerStrokeWidth);
    }

    public float getPadding() {
        return this.padding;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Paired with restore so the rotation does not leak into later drawing on the same canvas.
        canvas.save();
        // Arc angle 0 lies at three o'clock; turning the canvas -90 degrees about its centre moves
        // it to twelve o'clock, with positive sweeps running clockwise from there.
        canvas.rotate(-90, (canvas.getWidth() / 2),     (canvas.getHeight() / 2));

        // Fixed 11-pixel inset on every side, e.g. a 200 by 200 canvas gives bounds from 11 to
        // 189.
        scratchRect.top =  11;
        scratchRect.left = 11;
        scratchRect.bottom = (canvas.getHeight()) - 11;
        scratchRect.right = (canvas.getWidth()) - 11;

        // Converts the percentage to a fraction of a turn, e.g. 25 gives 0.25 and a 90-degree
        // sweep.
        float progress = progressPercent / 100;

        // Full-circle track underneath the progress arc.
        canvas.drawArc(scratchRect, 0, 360, true, outerStrokePaint);

        if (progress > 0) {
            canvas.drawArc(scratchRect, 0, 360 * progress, true, innerStrokePaint);
        }

        // Moving each side in by half the inner stroke width puts the disc's edge on the inner
        // edge of the progress stroke, e.g. a width of 8 moves each side 4 pixels, covering the
        // wedge's radial lines.
        scratchRect.top += innerStrokeWidth / 2;
        scratchRect.left += innerStrokeWidth / 2;
        scratchRect.bottom -= innerStrokeWidth / 2;
        scratchRect.right -= innerStrokeWidth / 2;

        canvas.drawArc(scratchRect, 0, 360, true, centrePaint);

        canvas.restore();
    }

    /**
     * Builds a fresh fill paint for the centre disc, seen on the next redraw.
     */
    public void setCentreStrokeColour(int colour) {
        centrePaint = new Paint();
        centrePaint.setAntiAlias(true);
        centrePaint.setColor(colour);
        centrePaint.setStyle(Paint.Style.FILL);
    }

    /**
     * Rebuilds the paint with the current innerStrokeWidth, so changing the colour keeps the width
     * from attributes.
     */
    public void setInnerStrokeColour(int colour) {
        innerStrokeColour = colour;
        setupInnerStrokePaint();
    }

    public void setPadding(float padding) {
        this.padding = padding;
    }

    /**
     * No invalidate here: the 16 ms loop shows the new value on its next frame, but only while
     * attached.
     */
    public void setProgressPercent(float percent) {
        this.progressPercent = percent;
    }
}
