/*
 * Runs a timed breathing exercise as an animated circle: each 19-second cycle counts down a
 * 4-second breathe-in, a 7-second hold and an 8-second breathe-out while the circle grows, holds
 * and shrinks, its gradient fill blends between blue and red colours, and an indicator travels
 * once round the edge. All timing is worked out in onDraw from the wall clock against the
 * startTime set by start(); a main-looper Handler invalidates every 20 ms, so each frame
 * recomputes the phase, and onDraw itself advances currentCycle and notifies the listener. Before
 * start it shows a play icon with a start label, after maxCycles cycles a finished title, and
 * onMeasure keeps the view square.
 */
package com.renlemex.renlemex.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.res.ResourcesCompat;

import com.renlemex.renlemex.R;
import com.renlemex.renlemex.utils.ColourUtils;
import com.renlemex.renlemex.utils.ViewUtils;

public class SevenEightFourBreathingView extends View
{
    private Handler         handler;

    private Paint           circlePaint;
    private Paint           circleStrokePaint;
    private Paint           indicatorPaint;
    private Paint           orbitPaint;
    private Paint           numberPaint;
    private Paint           subtitlePaint;
    private Paint           finishPaint;
    private Drawable        playDrawable;

    private final float     minimumScale        = 0.6f;
    private final float     maximumScale        = 1f;
    private final long      totalDuration       = 19000L;
    /**
     * Step ends are cumulative from the cycle start: breathe-in ends at 4000 ms, hold at 11000 ms
     * and breathe-out at 19000 ms, the same as totalDuration.
     */
    private final long      step1Duration       = 4000L;
    private final long      step2Duration       = 11000L;
    private final long      step3Duration       = 19000L;
    private final long      gradientRedStart    = 4000L;
    private final long      gradientRedEnd      = 11000L;
    /**
     * gradientBlueEnd is used as a length, not a time: the fade back starts at 17000 ms and lasts
     * 2000 ms.
     */
    private final long      gradientBlueStart   = 17000L;
    private final long      gradientBlueEnd     = 2000L;
    private String          start;
    private String          subtitleStep1;
    private String          subtitleStep2;
    private String          subtitleStep3;
    private String          finishedTitle;
    private String          currentSubtitle;

    /**
     * -1 means not started; start() sets it to the clock and stop() resets it.
     */
    private long            startTime                     = -1;
    private long            endTime                       = -1;

    private int             currentCycle                  = 0;
    private int             maxCycles                     = 4;
    /**
     * Placeholder until setupView reads the dimension resource; indicatorSize is set to twice
     * orbitSize both here and there.
     */
    private int             orbitSize                   = 1;
    private int             indicatorSize               = orbitSize * 2;
    private int[]           blueColours                 = new int[2];
    private int[]           redColours                  = new int[2];

    /**
     * 0 gives the smallest circle and 1 the largest; it is kept between frames, so the hold reuses
     * the breathe-in's last value.
     */
    private float           progress                    = 0f;

    private RectF           circleRect                  = new RectF();
    private RectF           orbitRect                   = new RectF();
    private RectF           indicatorRect               = new RectF();

    private Rect            textMeasureRect             = new Rect();
    private Rect            drawableRect                = new Rect();

    private OnCycleChangedListener onCycleChangedListener;

    public static abstract class OnCycleChangedListener
    {
        public abstract void onCycleChanged(int cycle);
    }

    public SevenEightFourBreathingView(Context context)
    {
        super(context);
        setupView(context, null);
    }

    public SevenEightFourBreathingView(Context context, AttributeSet attributeSet)
    {
        super(context, attributeSet);
        setupView(context, attributeSet);
    }

    public SevenEightFourBreathingView(Context context, AttributeSet attributeSet, int defStyle)
    {
        super(context, attributeSet, defStyle);
        setupView(context, attributeSet);
    }

    /**
     * The angle is in radians from the positive x-axis with y pointing down, so growing angles
     * move clockwise; offsets are taken from circleRect's top-left corner, and the int casts
     * truncate to whole pixels.
     */
    private void drawIndicator(Canvas canvas, float radius, double angle)
    {
        int     centreX;
        int     centreY;

        // Point on the circle's edge, shifted so the indicator is centred on it.
        centreX = (int) ((float) (radius * Math.cos(angle)) + radius - (indicatorSize / 4));
        centreY = (int) (radius + (float) (radius * Math.sin(angle)) - (indicatorSize / 4));

        indicatorRect.top = circleRect.top + centreY;
        // The oval is indicatorSize / 2 across, which equals orbitSize, so the indicator is twice
        // the width of an orbit dot.
        indicatorRect.bottom = indicatorRect.top + (indicatorSize / 2);
        indicatorRect.left = circleRect.left + centreX;
        indicatorRect.right = indicatorRect.left + (indicatorSize / 2);

        canvas.drawOval(indicatorRect, indicatorPaint);
    }

    private void drawOrbit(Canvas canvas, float radius, double angle)
    {
        float   orbitX;
        float   orbitY;

        // Point on the circle's edge, shifted so the orbit is centred on it.
        orbitX = (float) (radius * Math.cos(angle)) + radius - (orbitSize / 4);
        orbitY = radius + (float) (radius * Math.sin(angle)) - (orbitSize / 4);

        orbitRect.top = circleRect.top + orbitY;
        orbitRect.bottom = orbitRect.top + (orbitSize / 2);
        orbitRect.left = circleRect.left + orbitX;
        // Integer division sizes the dot: orbitSize 10 gives a 5-pixel dot offset by 2.
        orbitRect.right = orbitRect.left + (orbitSize / 2);

        canvas.drawOval(orbitRect, orbitPaint);
    }

    private void setupView(Context context, AttributeSet attributeSet)
    {
        // Main looper so the tick's invalidate runs on the UI thread.
        handler = new Handler(Looper.getMainLooper());
        blueColours[0]  = context.getResources().getColor(R.color.breathing_blue_start);
        blueColours[1]  = context.getResources().getColor(R.color.breathing_blue_end);
        redColours[0]   = context.getResources().getColor(R.color.breathing_red_start);
        redColours[1]   = context.getResources().getColor(R.color.breathing_red_end);
        playDrawable    = context.getResources().getDrawable(R.drawable.ic_podcast_play);
        circlePaint     = new Paint();
        circlePaint.setAntiAlias(true);
        circlePaint.setStyle(Paint.Style.FILL);
        circleStrokePaint = new Paint();
        circleStrokePaint.setAntiAlias(true);
        circleStrokePaint.setColor(Color.WHITE);
        circleStrokePaint.setStyle(Paint.Style.STROKE);
        circleStrokePaint.setStrokeWidth(context.getResources().getDimensionPixelSize(R.dimen.common_stroke_size));

        orbitPaint = new Paint();
        orbitPaint.setAntiAlias(true);
        orbitPaint.setStyle(Paint.Style.FILL);
        orbitPaint.setColor(Color.WHITE);

        indicatorPaint = new Paint();
        indicatorPaint.setAntiAlias(true);
        indicatorPaint.setColor(context.getResources().getColor(R.color.breathing_indicator));
        indicatorPaint.setStyle(Paint.Style.FILL);

        Typeface typeface       = ResourcesCompat.getFont(context, R.font.barlowcondensed_bold);

        float scaledTextSize = context.getResources().getDimensionPixelSize(R.dimen.text_title);

        numberPaint = new Paint();
        numberPaint.setAntiAlias(true);
        numberPaint.setColor(Color.WHITE);
        numberPaint.setTypeface(typeface);
        numberPaint.setTextSize(scaledTextSize);
        numberPaint.setTextAlign(Paint.Align.CENTER);

        subtitlePaint = new Paint();
        subtitlePaint.setAntiAlias(true);
        subtitlePaint.setColor(Color.WHITE);
        subtitlePaint.setTextSize(context.getResources().getDimensionPixelSize(R.dimen.text_subheading));
        subtitlePaint.setTextAlign(Paint.Align.CENTER);

        finishPaint = new Paint();
        finishPaint.setAntiAlias(true);
        finishPaint.setColor(Color.WHITE);
        finishPaint.setTextAlign(Paint.Align.CENTER);
        finishPaint.setTypeface(typeface);
        finishPaint.setTextSize(context.getResources().getDimensionPixelSize(R.dimen.text_title));

        orbitSize           = context.getResources().getDimensionPixelSize(R.dimen.breathing_orbit_size);
        indicatorSize       = orbitSize * 2;
        start               = context.getString(R.string.breathing_start);
        subtitleStep1       = context.getString(R.string.breathing_breathe_in);
        subtitleStep2       = context.getString(R.string.breathing_hold);
        subtitleStep3       = context.getString(R.string.breathing_breathe_out);
        finishedTitle       = context.getString(R.string.breathing_finished);

        // Field initialisers, tickRunnable included, run before the constructor body, so the
        // runnable exists here; the loop thus starts at construction, and onAttachedToWindow
        // replaces it rather than adding a second one.
        handler.post(tickRunnable);
    }

    /**
     * True from start() until the last cycle completes; stop() makes it false at once.
     */
    public boolean isRunning()
    {
        return (startTime != -1 && currentCycle < maxCycles);
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);

        int         number      = -1;
        float       centreX;
        float       centreY;
        float       scale;
        double      angle;
        double      steps;
        long        elapsed     = 0;
        int         baseX;
        int         baseY;

        if ((startTime != -1) && (currentCycle < maxCycles))
        {
            // Subtracting completed cycles restarts elapsed at 0 each cycle, e.g. 20000 ms after
            // start in cycle 1 gives 1000, early in the second breathe-in.
            elapsed = (System.currentTimeMillis() - (currentCycle * totalDuration)) - startTime;

            if (elapsed <= step1Duration)                           // Breathe in
            {
                progress = (float) elapsed / step1Duration;
                steps = step1Duration / 1000;
                // Counts down in whole seconds: at 1500 ms progress is 0.375, ceil(1.5) is 2, so 4
                // - 2 + 1 = 3; the last frame of the step shows 1.
                number = (int) (steps - Math.ceil(progress * steps)) + 1;
                currentSubtitle = subtitleStep1;
            } else if (elapsed > step1Duration && elapsed <= step2Duration) // Hold
            {
                // A separate variable so progress, and the circle size, stay at the breathe-in's
                // final value through the hold, while the count runs 7 down to 1.
                float holdProgress = ((float) (elapsed - step1Duration)) / (step2Duration - step1Duration);
                steps = (step2Duration - step1Duration) / 1000;
                number = (int) (steps - Math.ceil(holdProgress * steps)) + 1;
                currentSubtitle = subtitleStep2;
            } else if (elapsed > step2Duration && elapsed <= step3Duration)   // Breathe out
            {
                progress = ((float) (elapsed - step2Duration)) / (step3Duration - step2Duration);
                steps = (step3Duration - step2Duration) / 1000;
                number = (int) (steps - Math.ceil(progress * steps)) + 1;
                // Inverted after the count is taken so the circle shrinks as the breath goes out,
                // the count running 8 down to 1.
                progress = 1 - progress;
                currentSubtitle = subtitleStep3;
            }

            // Past 19000 ms no step matched, so number stays -1 for this frame; currentCycle
            // advances by one and the listener receives the new count from inside onDraw, and
            // reaching maxCycles stops the timing branch on later frames.
            if (elapsed > totalDuration)
            {
                currentCycle++;

                if (onCycleChangedListener != null)
                {
                    onCycleChangedListener.onCycleChanged(currentCycle);
                }
            }
        }

        // Worked through with a smaller side of 1000: progress 0 gives scale 1 and size 1000 - 400
        // = 600, while progress 1 gives scale 0.4 and size 840, so the circle spans 60% to 84% of
        // the side.
        scale = (100 - ((minimumScale * 100) * progress)) / 100;

        // Using the smallest side as the base ensures that if this component is inside another that does NOT fill the
        // parent, it is not negatively affected.
        float newSize = Math.min(canvas.getWidth(), canvas.getHeight());

        // Shrink the circle from the smallest side towards the minimum scale as 'scale' grows.
        float size = newSize - ((newSize * maximumScale - minimumScale * newSize) * scale);

        // Calculate the dimensions to draw the circle based on scale.
        circleRect.top = (canvas.getHeight() - size) / 2;
        circleRect.bottom = circleRect.top + size;
        circleRect.left = (canvas.getWidth() - size) / 2;
        circleRect.right = circleRect.left + size;

        float   gradientp   = 0;

        // Before 4000 ms, and whenever idle with elapsed 0, gradientp stays 0; e.g. 7500 ms gives
        // 0.5, and 18000 ms gives 1 - 1000 / 2000 = 0.5, reaching 0 at 19000.
        if (elapsed > gradientRedStart && elapsed < gradientBlueStart)
        {
            gradientp = ((float) (elapsed - gradientRedStart)) / (gradientRedEnd - gradientRedStart);
        } else if (elapsed > gradientBlueStart)
        {
            gradientp = 1 - ((float) (elapsed - gradientBlueStart) / gradientBlueEnd);
        }

        int[]       gradientColours     = new int[2];
        float[]     gradientPositions   = new float[]{0f, 1f};

        // gradientp is the blend amount between the blue and red resource colours for each end of
        // the diagonal gradient.
        gradientColours[0] = ColourUtils.blendColour(blueColours[0], redColours[0], gradientp);
        gradientColours[1] = ColourUtils.blendColour(blueColours[1], redColours[1], gradientp);

        // A new shader each frame because its end points follow circleRect and its colours follow
        // gradientp.
        Shader shader = new LinearGradient(circleRect.left, circleRect.top, circleRect.right, circleRect.bottom, gradientColours, gradientPositions, Shader.TileMode.CLAMP);

        circlePaint.setShader(shader);
        canvas.drawOval(circleRect, circlePaint);
        canvas.drawOval(circleRect, circleStrokePaint);

        // Draw 3 x orbiting circles, marking where each step begins.
        float radius = size / 2;
        drawOrbit(canvas, radius, -(Math.PI / 2));
        // These equal the indicator's angle at 4000 and 11000 ms: 2π·4000/19000 − π/2 ≈ −0.248 and
        // 2π·11000/19000 − π/2 ≈ 2.067, while −π/2 is its 0 ms position.
        drawOrbit(canvas, radius, -0.2480204726518258);
        drawOrbit(canvas, radius, 2.066837272098548);

        // This shifts the angle by 90 degrees so the indicator starts at the top.
        angle = ((Math.PI * 2) * (elapsed / (double) totalDuration)) - (Math.PI / 2);
        drawIndicator(canvas, radius, angle);

        // number is set only on frames where a step matched.
        if (number >= 0)                                    // BREATHE IN, HOLD and BREATHE OUT states
        {
            String indicator = String.valueOf(number);

            numberPaint.getTextBounds(indicator, 0, indicator.length(), textMeasureRect);
            int scratchY2 = textMeasureRect.bottom - textMeasureRect.top;
            centreX = canvas.getWidth() / 2;
            centreY = (int) ((canvas.getHeight() / 2) - ((scratchY2 + numberPaint.getFontMetrics().ascent - numberPaint.getFontMetrics().descent) / 2));

            subtitlePaint.getTextBounds(currentSubtitle, 0, currentSubtitle.length(), textMeasureRect);
            int scratchY3 = textMeasureRect.bottom - textMeasureRect.top;
            baseX = canvas.getWidth() / 2;
            baseY = (canvas.getHeight() / 2) - (int) ((scratchY3 + subtitlePaint.getFontMetrics().ascent - subtitlePaint.getFontMetrics().descent) / 2);

            // The subtitle baseline drops by the number's measured height less half its own, and
            // the number's rises by half the subtitle's, so the number sits above the subtitle
            // near the centre.
            canvas.drawText(currentSubtitle, baseX, baseY + (scratchY2 - scratchY3 / 2), subtitlePaint);
            canvas.drawText(String.valueOf(number), centreX, centreY - (scratchY3 / 2), numberPaint);
        } else if (currentCycle >= maxCycles)               // FINISHED state
        {
            finishPaint.getTextBounds(finishedTitle.toUpperCase(), 0, finishedTitle.length(), textMeasureRect);
            // Uses the view width for both axes, relying on onMeasure keeping the view square.
            centreX = getWidth() / 2;
            centreY = getWidth() / 2 - (int) (textMeasureRect.bottom - textMeasureRect.top + finishPaint.getFontMetrics().ascent - finishPaint.getFontMetrics().descent) / 2;
            canvas.drawText(finishedTitle.toUpperCase(), centreX, centreY, finishPaint);
        } else if (currentCycle == 0)                       // START state
        {
            // With a 400-pixel circle the icon is 100 pixels, offset 150 from circleRect's corner,
            // so it sits in the middle of the circle.
            float iconSize      = size / 4;
            float iconOffset    = (size - iconSize) / 2;
            drawableRect.top    = (int) (circleRect.top + iconOffset);
            drawableRect.bottom = (int) (drawableRect.top + iconSize);
            drawableRect.left   = (int) (circleRect.left + iconOffset);
            drawableRect.right  = (int) (drawableRect.left + iconSize);
            playDrawable.setBounds(drawableRect);
            playDrawable.draw(canvas);
            subtitlePaint.getTextBounds(start, 0, start.length(), textMeasureRect);
            int scratchY2 = textMeasureRect.bottom - textMeasureRect.top;
            centreX = canvas.getWidth() / 2;
            centreY = (drawableRect.bottom - ((int) ((scratchY2 + subtitlePaint.getFontMetrics().ascent - subtitlePaint.getFontMetrics().descent) / 2)));
            // The label baseline goes 1.2 times its measured text height below a point worked out
            // from the icon's bottom edge.
            canvas.drawText(start, centreX, (int) (centreY + (scratchY2 * 1.2)), subtitlePaint);
        }
    }

    /**
     * Invalidates every 20 ms for as long as it stays posted; since timing comes from the clock, a
     * late tick only delays a frame, not the exercise.
     */
    private Runnable tickRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            SevenEightFourBreathingView.this.invalidate();
            handler.postDelayed(this, 20L);
        }
    };

    @Override
    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        // Removing first ensures the copy posted in setupView and this one never run together.
        handler.removeCallbacks(tickRunnable);
        handler.post(tickRunnable);
    }

    @Override
    protected void onDetachedFromWindow()
    {
        // The clock keeps running while detached, so after a long gap each later frame adds one
        // cycle until maxCycles is reached.
        handler.removeCallbacks(tickRunnable);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // Ensure the component itself is square.
        // Sizes are compared, an unspecified side counting as unbounded, so the square fits the
        // smaller side.
        int widthSize = ViewUtils.getMeasureSpecLimit(widthMeasureSpec);
        int heightSize = ViewUtils.getMeasureSpecLimit(heightMeasureSpec);
        // For example, 300 wide by 500 high: the height takes the width's spec, so both sides are
        // measured from the same spec.
        if (widthSize < heightSize)
        {
            heightMeasureSpec = widthMeasureSpec;
        } else if (widthSize > heightSize)
        {
            widthMeasureSpec = heightMeasureSpec;
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Replaces any earlier listener; null stops the callbacks.
     */
    public void setOnCycleChangedListener(OnCycleChangedListener onCycleChangedListener)
    {
        this.onCycleChangedListener = onCycleChangedListener;
    }

    /**
     * Resetting both the cycle and the start time restarts from the first breathe-in even in the
     * middle of a run.
     */
    public void start()
    {
        currentCycle    = 0;
        startTime       = System.currentTimeMillis();
        endTime         = startTime + (maxCycles * totalDuration);
    }

    /**
     * currentCycle and progress are kept, so a stop during the first cycle brings back the start
     * screen, while a stop in a later cycle leaves the circle with no text.
     */
    public void stop()
    {
        startTime   = -1;
        endTime     = -1;
    }
}
