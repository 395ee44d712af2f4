/*
 * A horizontal slider view that draws a rounded bar with a circular handle and maps horizontal
 * touches onto a float progress value between min and max. Styling comes from XML attributes in
 * setupView or from the setters. recreatePaints turns the colours and stroke sizes into the four
 * Paint objects that onDraw uses. onDraw recomputes the bar and handle rectangles from the current
 * canvas size and progress on every pass, so setters only need to store values and call
 * invalidate. onTouchEvent sets progress directly from the finger's x position and reports both
 * the gesture phases and each changed value through the two optional listener objects.
 */
package com.renlemex.renlemex.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.renlemex.renlemex.R;

public class FancySeekBar extends View {

    private float barCornerRadius, barHeight, barStrokeSize, handleStrokeSize, handleHeight;
    private int barColour, barStrokeColour, handleColour, handleStrokeColour;
    /**
     * setProgress, setMin and setMax keep progress in min..max, and the touch handler sets it to
     * min plus a 0..1 fraction of the span.
     */
    private float min = 0, max = 100, progress = 0;

    private Paint barFillPaint, barStrokePaint, handleFillPaint, handleStrokePaint;
    private RectF barRect = new RectF(0, 0, 0, 0), handleRect = new RectF(0, 0, 0, 0);

    private OnProgressChangedListener onProgressChangedListener;
    private OnSeekInteractiveListener onSeekInteractiveListener;

    /**
     * Receives the new progress after a touch has changed it; programmatic setProgress calls do
     * not reach it.
     */
    public abstract static class OnProgressChangedListener {
        public abstract void onProgressChanged(float progress);
    }

    /**
     * Told of the down, move and up phases of a gesture; for down and move it is called before
     * progress is updated.
     */
    public abstract static class OnSeekInteractiveListener {
        public abstract void onTouchDown();
        public abstract void onTouchMove();
        public abstract void onTouchUp();
    }

    public FancySeekBar(Context context)
    {
        super(context);
        // Set before setupView so that it acts as the fallback when the bar_corner_radius
        // attribute is absent; the no-attribute constructor keeps it as the radius.
        barCornerRadius = 9999;
        setupView(context, null);
    }
    
    public FancySeekBar(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        barCornerRadius = 9999;
        setupView(context, attrs);
    }
    
    public FancySeekBar(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        barCornerRadius = 9999;
        setupView(context, attrs);
    }

    /**
     * Reads the XML attributes when present; without them every size and colour stays at zero
     * until the setters change it. Paints are built at the end in either case because onDraw
     * dereferences them.
     */
    private void setupView(Context context, AttributeSet attrs)
    {
        if(attrs != null) {
            TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.FancySeekBar, 0, 0);

            min = array.getFloat(R.styleable.FancySeekBar_min, 0);
            max = array.getFloat(R.styleable.FancySeekBar_max, 100);
            progress = array.getFloat(R.styleable.FancySeekBar_progress, 0);

            // The handle height defaults to the minimum touch-area dimension, so the handle, and
            // through onMeasure the view height, matches that touch target unless the attribute
            // overrides it.
            handleHeight = array.getDimensionPixelOffset(R.styleable.FancySeekBar_handle_height,
                    context.getResources().getDimensionPixelSize(R.dimen.min_touch_area));
            handleColour = array.getColor(R.styleable.FancySeekBar_handle_colour,
                    context.getResources().getColor(R.color.greyLight));
            handleStrokeSize = array.getDimensionPixelSize(R.styleable.FancySeekBar_handle_stroke_size,
                    context.getResources().getDimensionPixelSize(R.dimen.padding_small));
            handleStrokeColour = array.getColor(R.styleable.FancySeekBar_handle_stroke_colour,
                    context.getResources().getColor(R.color.greyOutline));

            barHeight = array.getDimensionPixelOffset(R.styleable.FancySeekBar_bar_height,
                    context.getResources().getDimensionPixelSize(R.dimen.padding_large));
            barColour = array.getColor(R.styleable.FancySeekBar_bar_colour,
                    context.getResources().getColor(R.color.greyBackground));
            barStrokeSize = array.getDimensionPixelSize(R.styleable.FancySeekBar_bar_stroke_size,
                    context.getResources().getDimensionPixelSize(R.dimen.padding_xsmall));
            barStrokeColour = array.getColor(R.styleable.FancySeekBar_bar_stroke_colour,
                    context.getResources().getColor(R.color.greyLight));
            barCornerRadius = array.getFloat(R.styleable.FancySeekBar_bar_corner_radius, barCornerRadius);

            // A stroke is drawn centred on the shape's outline, adding half its width on each
            // side, so shrinking each height by its stroke width keeps the outer edge at the
            // configured size. For example, a 48px handle with a 4px stroke gets a 44px oval whose
            // stroke reaches out to 48px. The setters store heights without this adjustment.
            handleHeight -= handleStrokeSize;
            barHeight -= barStrokeSize;
        }

        recreatePaints();
    }

    /**
     * Colours and stroke widths are copied into new Paint objects here, so any setter that changes
     * a colour must call this before invalidate for the change to show.
     */
    private void recreatePaints()
    {
        barFillPaint = new Paint();
        barFillPaint.setAntiAlias(true);
        barFillPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        barFillPaint.setColor(barColour);
        barFillPaint.setStrokeCap(Paint.Cap.ROUND);

        barStrokePaint = new Paint();
        barStrokePaint.setAntiAlias(true);
        barStrokePaint.setStyle(Paint.Style.STROKE);
        barStrokePaint.setColor(barStrokeColour);
        barStrokePaint.setStrokeCap(Paint.Cap.ROUND);
        barStrokePaint.setStrokeWidth(barStrokeSize);

        handleFillPaint = new Paint();
        handleFillPaint.setAntiAlias(true);
        handleFillPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        handleFillPaint.setColor(handleColour);
        handleFillPaint.setStrokeCap(Paint.Cap.ROUND);

        handleStrokePaint = new Paint();
        handleStrokePaint.setAntiAlias(true);
        handleStrokePaint.setStyle(Paint.Style.STROKE);
        handleStrokePaint.setColor(handleStrokeColour);
        handleStrokePaint.setStrokeCap(Paint.Cap.ROUND);
        handleStrokePaint.setStrokeWidth(handleStrokeSize);
    }

    public float getMax() {
        return max;
    }

    public float getMin() {
        return min;
    }

    public float getProgress() {
        return progress;
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);

        // The bar is inset by half the handle height on each side, leaving room for the handle,
        // which is centred near the bar's ends at min and max.
        barRect.left = handleHeight / 2;
        barRect.right = canvas.getWidth() - handleHeight / 2;

        barRect.top = (canvas.getHeight() / 2) - barHeight / 2;
        barRect.bottom = barRect.top + barHeight;

        // The handle's travel is the bar width minus one handle stroke width at each end, scaled
        // by the progress fraction. Example: a 400px canvas with a 40px handle and a 4px handle
        // stroke gives a bar from 20 to 380 and a travel of 352. Progress 50 of 0..100 then puts
        // the handle position at 20 + 176 = 196.
        float offsetWidths = barRect.right - handleStrokeSize - (barRect.left + handleStrokeSize);
        float posOnBar = ((progress - min) / (max - min)) * offsetWidths;
        float handlePosition = barRect.left + posOnBar;

        handleRect.top = (canvas.getHeight() / 2) - handleHeight / 2;
        handleRect.bottom = handleRect.top + handleHeight;

        // The handle is shifted right by the bar stroke width and centred on that position, so in
        // the example above with a 2px bar stroke its oval spans 178 to 218.
        handleRect.left = handlePosition+barStrokeSize - handleHeight / 2;
        handleRect.right = handleRect.left + handleHeight;

        // Fills are painted before strokes so outlines stay on top, and the handle comes after the
        // bar so it covers it.
        canvas.drawRoundRect(barRect, barCornerRadius, barCornerRadius, barFillPaint);
        canvas.drawRoundRect(barRect, barCornerRadius, barCornerRadius, barStrokePaint);

        canvas.drawOval(handleRect, handleFillPaint);
        canvas.drawOval(handleRect, handleStrokePaint);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // When the offered height is smaller than the handle, the height is forced to exactly the
        // handle height so the handle is not cut off; a spec of size 0, as UNSPECIFIED specs often
        // carry, is forced the same way. Width passes through unchanged.
        if(handleHeight > MeasureSpec.getSize(heightMeasureSpec)) heightMeasureSpec = MeasureSpec.makeMeasureSpec((int)handleHeight, MeasureSpec.EXACTLY);

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev)
    {
        super.onTouchEvent(ev);

        // Down and move are handled alike: both report their phase and then jump progress to the
        // finger's x position, so a tap anywhere on the view moves the handle there.
        if(ev.getAction() == MotionEvent.ACTION_MOVE || ev.getAction() == MotionEvent.ACTION_DOWN) {
            if(onSeekInteractiveListener != null) {
                try {
                    if (ev.getAction() == MotionEvent.ACTION_MOVE) onSeekInteractiveListener.onTouchMove();
                    else if (ev.getAction() == MotionEvent.ACTION_DOWN) onSeekInteractiveListener.onTouchDown();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            // Stops ancestors such as scrolling containers from intercepting the rest of the
            // gesture, so a horizontal drag inside one keeps reaching this view.
            getParent().requestDisallowInterceptTouchEvent(true);

            MotionEvent.PointerCoords coords = new MotionEvent.PointerCoords();
            ev.getPointerCoords(0, coords);
            float x = coords.getAxisValue(MotionEvent.AXIS_X);

            // Touch coordinates are relative to this view
            int cLeft = 0;
            int cRight = getWidth();

            // A finger dragged past either edge is clamped, which pins progress at min or max
            // instead of running beyond the range.
            if (x < cLeft) x = cLeft;
            else if (x > cRight) x = cRight;

            // The fraction uses the full view width, not the inset bar drawn in onDraw. Example:
            // in a 400px view with range 0..100, x = 100 gives percent 0.25 and progress 25.
            float percent = (x - cLeft)/(cRight - cLeft);

            float prevProgress = progress;
            progress = min + percent * (max - min);

            // The listener hears only about real changes, so move events at the same x do not
            // repeat the same value.
            if (prevProgress != progress) {
                if(onProgressChangedListener != null) {
                    try {
                        onProgressChangedListener.onProgressChanged(progress);
                    }
                    catch(Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }

            invalidate();
        }
        else if(ev.getAction() == MotionEvent.ACTION_UP) {
            if(onSeekInteractiveListener != null) {
                try {
                    onSeekInteractiveListener.onTouchUp();
                }
                catch(Exception ex) {
                    ex.printStackTrace();
                }
            }
        }

        // Returning true for every action keeps this view as the target for the move and up events
        // that follow a down.
        return true;
    }

    public void setBarColour(int colour) {
        this.barColour = colour;
        // Colour setters rebuild the paints because the Paint objects hold copies of the colours;
        // the size setters only store the new value.
        recreatePaints();
        invalidate();
    }
    
    public void setBarCornerRadius(float radius) {
        this.barCornerRadius = radius;
        invalidate();
    }

    public void setBarHeight(float height) {
        this.barHeight = height;
        invalidate();
    }
    
    public void setBarStrokeColour(int colour) {
        this.barStrokeColour = colour;
        recreatePaints();
        invalidate();
    }
    
    public void setBarStrokeSize(float size) {
        this.barStrokeSize = size;
        invalidate();
    }

    public void setHandleColour(int colour) {
        this.handleColour = colour;
        recreatePaints();
        invalidate();
    }

    public void setHandleHeight(float height) {
        this.handleHeight = height;
        invalidate();
    }
    
    public void setHandleStrokeColour(int colour) {
        this.handleStrokeColour = colour;
        recreatePaints();
        invalidate();
    }
    
    public void setHandleStrokeSize(float size) {
        this.handleStrokeSize = size;
        invalidate();
    }
    
    /**
     * Only lowers progress when it now exceeds max; min is left untouched.
     */
    public void setMax(float max) {
        this.max = max;
        if (this.progress > this.max) this.progress = this.max;
        invalidate();
    }
    
    public void setMin(float min) {
        this.min = min;
        if (this.progress < this.min) this.progress = this.min;
        invalidate();
    }

    public void setOnProgressChangedListener(OnProgressChangedListener listener) {
        this.onProgressChangedListener = listener;
    }

    public void setOnSeekInteractiveListener(OnSeekInteractiveListener listener) {
        this.onSeekInteractiveListener = listener;
    }

    /**
     * Clamps the requested value into min..max, so 150 with range 0..100 stores 100. It redraws
     * without calling the progress listener.
     */
    public void setProgress(float progress) {
        if(progress < min) this.progress = min;
        else if(progress > max) this.progress = max;
        else this.progress = progress;
        invalidate();
    }
}
