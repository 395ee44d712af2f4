/*
 * Draws a circle centred in the view, with no fill, the right half filled or the whole circle
 * filled according to status. Optional horizontal lines run from the circle to the left and right
 * edges. Colours and widths come from layout attributes or setters. Each setter updates both the
 * field and its Paint and then invalidates. onDraw rebuilds the circle bounds from the current
 * canvas size on every frame.
 */
package com.renlemex.renlemex.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.renlemex.renlemex.R;

public class CircleIndicatorView extends View {
    /**
     * Status values for setStatus: none draws no circle, incomplete fills the right half, complete
     * fills the whole circle.
     */
    public static final int STATUS_NONE = 0;
    public static final int STATUS_INCOMPLETE = 1;
    public static final int STATUS_COMPLETE = 2;

    private int status;
    private RectF indicatorRect;
    private Paint circlePaint;
    private Paint circleStroke;
    private Paint linePaint;
    private Path circlePath;
    private int strokeColour;
    private int fillColour;
    private int lineColour;
    private float strokeWidth;
    private float lineWidth;
    private boolean showStartLine;
    private boolean showEndLine;

    /**
     * Each constructor sets the same defaults before setupView; without attributes, the colours
     * and widths stay 0.
     */
    public CircleIndicatorView(Context context) {
        super(context);
        status = STATUS_NONE;
        indicatorRect = new RectF();
        showStartLine = false;
        showEndLine = false;
        setupView(context, null);
    }

    public CircleIndicatorView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        status = STATUS_NONE;
        indicatorRect = new RectF();
        showStartLine = false;
        showEndLine = false;
        setupView(context, attrs);
    }

    public CircleIndicatorView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        status = STATUS_NONE;
        indicatorRect = new RectF();
        showStartLine = false;
        showEndLine = false;
        setupView(context, attrs);
    }

    private void setupView(Context context, @Nullable AttributeSet attrs) {
        if (attrs != null) {
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.CircleIndicatorView);

            strokeColour = ta.getColor(3, strokeColour);
            fillColour = ta.getColor(0, fillColour);
            lineColour = ta.getColor(1, lineColour);
            // Widths are read as whole pixels, with the current value as fallback.
            strokeWidth = (float) ta.getDimensionPixelSize(4, (int)strokeWidth);
            lineWidth = (float) ta.getDimensionPixelSize(2, (int)lineWidth);

            ta.recycle();
        }

        circlePaint = new Paint();
        circlePaint.setStyle(Paint.Style.FILL);
        circlePaint.setColor(fillColour);
        circlePaint.setAntiAlias(true);

        circleStroke = new Paint();
        circleStroke.setStyle(Paint.Style.STROKE);
        circleStroke.setStrokeWidth(strokeWidth);
        circleStroke.setColor(strokeColour);
        circleStroke.setAntiAlias(true);

        circlePath = new Path();

        linePaint = new Paint();
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(lineWidth);
        linePaint.setColor(lineColour);
        linePaint.setAntiAlias(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Fits the circle into the smaller side, inset by strokeWidth. For example, a 200x100
        // canvas with stroke 4 gives minDimen 100 and a rect from (54, 4) to (146, 96). The start
        // line then runs from x 0 to 54 and the end line from 146 to 200, both at y 50.
        int minDimen = Math.min(canvas.getWidth(), canvas.getHeight());
        int h = canvas.getHeight() / 2;
        int circleOffset = minDimen / 2;
        indicatorRect.top = h - circleOffset + strokeWidth;
        indicatorRect.left = (canvas.getWidth()/2) - circleOffset + strokeWidth;
        indicatorRect.bottom = indicatorRect.top+(minDimen-(2* strokeWidth));
        indicatorRect.right = indicatorRect.left+(minDimen-(2* strokeWidth));

        if (showStartLine) {
            canvas.drawLine(0, canvas.getHeight()/2,
                    (canvas.getWidth()/2)-circleOffset+strokeWidth, canvas.getHeight()/2, linePaint);
        }

        if (showEndLine) {
            canvas.drawLine((canvas.getWidth()/2)+circleOffset-strokeWidth, canvas.getHeight()/2,
                    canvas.getWidth(), canvas.getHeight()/2, linePaint);
        }

        if (status != STATUS_NONE) {
            // The ring is drawn for any non-zero status, so values other than the two below get
            // only the ring.
            canvas.drawArc(indicatorRect, 0, 360, false, circleStroke);
            if (status == STATUS_COMPLETE) {
                // The fill is drawn after the ring and covers the inner half of the stroke, which
                // straddles the rect edge.
                canvas.drawOval(indicatorRect, circlePaint);
            } else if (status == STATUS_INCOMPLETE) {
                // Angles run clockwise from three o'clock, so 270 is the top and a 180 sweep
                // reaches the bottom through the right side. Closing the path along that chord
                // fills the right half.
                float startAngle = 270;
                float sweepAngle = 180;
                circlePath.reset();
                circlePath.addArc(indicatorRect, startAngle, sweepAngle);
                circlePath.close();
                canvas.drawPath(circlePath, circlePaint);
            }
        }
    }

    public void setFillColour(int fillColour) {
        this.fillColour = fillColour;
        circlePaint.setColor(fillColour);
        invalidate();
    }

    public void setLineColour(int lineColour) {
        this.lineColour = lineColour;
        linePaint.setColor(lineColour);
        invalidate();
    }

    public void setLineWidth(float lineWidth) {
        this.lineWidth = lineWidth;
        linePaint.setStrokeWidth(lineWidth);
        invalidate();
    }

    public void setShowEndLine(boolean showEndLine) {
        this.showEndLine = showEndLine;
        invalidate();
    }

    public void setShowStartLine(boolean showStartLine) {
        this.showStartLine = showStartLine;
        invalidate();
    }

    /**
     * Any int is accepted; onDraw acts only on the constants above.
     */
    public void setStatus(int status) {
        this.status = status;
        invalidate();
    }

    public void setStrokeColour(int strokeColour) {
        this.strokeColour = strokeColour;
        circleStroke.setColor(strokeColour);
        invalidate();
    }

    public void setStrokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;
        circleStroke.setStrokeWidth(strokeWidth);
        invalidate();
    }
}
