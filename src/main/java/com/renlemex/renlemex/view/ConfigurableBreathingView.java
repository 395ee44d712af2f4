/*
 * Draws a breathing timer as a circle that grows and shrinks through a list of timed steps,
 * repeated for a set number of cycles. setSteps turns each step's length into start and end
 * offsets within one cycle, and start() records the wall-clock start. After that, all progress is
 * worked out inside onDraw, which a main-thread handler triggers about every 20 ms. onDraw finds
 * the current step, scales the circle, blends its gradient toward the next step's colours, moves
 * an indicator around it, and counts cycles, telling the listener each time one ends. When the
 * timer is not running, the circle stays at its first-step size and shows either a play icon with
 * a start caption or a finished title.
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

/**
 * A highly configurable custom view that acts as a breathing timer, with user-defined steps / colour
 * gradients etc.
 */
public class ConfigurableBreathingView extends View
{
    // Properties
    private int                     indicatorSize;
    /**
     * Diameter in pixels of the dots marking step boundaries; the moving indicator is twice this.
     */
    private int                     orbitSize;
    // Painters
    private Paint                   circlePaint, indicatorPaint, circleStrokePaint, numberPaint, subtitlePaint, finishPaint, orbitPaint;
    private Drawable                playDrawable;
    // Internal
    private Runnable                tickRunnable;
    private Handler                 handler;
    /**
     * Bounds for the circle's diameter as fractions of the smaller canvas side; onDraw blends
     * between them using the step scale.
     */
    private final float             minimumScale = 0.6f, maximumScale = 1f;
    // Timer
    private long                    totalDuration = 0, startTime = -1, endTime = -1;
    /**
     * Cycles already finished since start(); a run ends once this reaches maxCycles.
     */
    private int                     currentCycle = 0, maxCycles = 4;
    // User-defined Breathing Steps
    private BreathingStep[]         breathingSteps;
    private OnCycleChangedListener  onCycleChangedListener;
    /**
     * Caption shown under the play icon, and the text drawn once every cycle is done.
     */
    private String                  start, finishedTitle;
    // Drawing info
    private RectF                   circleRect = new RectF(),
            orbitRect = new RectF(),
            indicatorRect = new RectF();
    private Rect                    textMeasureRect = new Rect(),
            drawableRect = new Rect();
    /**
     * Label of the step matched on the last running frame; it keeps its old value when no step
     * matches.
     */
    private String currentSubtitle;

    public ConfigurableBreathingView(Context context)
    {
        super(context);

        setupView(context, null);
    }

    public ConfigurableBreathingView(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        setupView(context, attrs);
    }

    public ConfigurableBreathingView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);

        setupView(context, attrs);
    }

    private void drawIndicator(Canvas canvas, float radius, double angle)
    {
        // Places the point on the circle's edge at this angle, relative to circleRect. The oval is
        // half of indicatorSize wide, so taking away a quarter centres it. With indicatorSize 40,
        // the oval is 20 px wide and sits 10 px back.
        int circleX = (int) (radius + (float) (radius * Math.cos(angle)) - indicatorSize / 4);
        int circleY = (int) (radius + (float) (radius * Math.sin(angle)) - indicatorSize / 4);

        indicatorRect.top = circleRect.top + circleY;
        indicatorRect.bottom = indicatorRect.top + (indicatorSize / 2);

        indicatorRect.left = circleRect.left + circleX;
        indicatorRect.right = indicatorRect.left + (indicatorSize / 2);

        canvas.drawOval(indicatorRect, indicatorPaint);
    }

    private void drawOrbit(Canvas canvas, float radius, double angle)
    {
        // Works the same way as drawIndicator, but keeps float precision and uses orbitSize.
        float circleX = radius + (float) (radius * Math.cos(angle)) - orbitSize / 4;
        float circleY = radius + (float) (radius * Math.sin(angle)) - orbitSize / 4;

        orbitRect.top = circleRect.top + circleY;
        orbitRect.bottom = orbitRect.top + (orbitSize / 2);

        orbitRect.left = circleRect.left + circleX;
        orbitRect.right = orbitRect.left + (orbitSize / 2);

        canvas.drawOval(orbitRect, orbitPaint);
    }

    private void setupView(Context context, AttributeSet attrs)
    {
        // The main looper lets invalidate() run on the UI thread from the repeating runnable.
        handler = new Handler(Looper.getMainLooper());

        playDrawable = context.getResources().getDrawable(R.drawable.ic_podcast_play);

        // Setup painter
        circlePaint = new Paint();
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

        Typeface typeface = ResourcesCompat.getFont(context, R.font.barlowcondensed_bold);
        float fontSize = context.getResources().getDimensionPixelSize(R.dimen.text_title);

        numberPaint = new Paint();
        numberPaint.setAntiAlias(true);
        numberPaint.setColor(Color.WHITE);
        numberPaint.setTypeface(typeface);
        numberPaint.setTextSize(fontSize);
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

        orbitSize = context.getResources().getDimensionPixelSize(R.dimen.breathing_orbit_size);
        // The indicator is set to twice the orbit size, so it draws larger than the boundary dots.
        indicatorSize = orbitSize * 2;

        start = context.getString(R.string.breathing_start);
        finishedTitle = context.getString(R.string.breathing_finished);

        // Redraws every 20ms from construction until the view is detached, and again once it is
        // attached. All timer progress happens inside onDraw.
        handler.post(tickRunnable = new Runnable()
        {
            @Override
            public void run()
            {
                invalidate();
                handler.postDelayed(this, 20);
            }
        });
    }

    public boolean isRunning()
    {
        // Same test onDraw uses to decide whether to advance the timer.
        return ((startTime != -1) && (currentCycle < maxCycles));
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);

        int stepIndex = 0, number = -1;
        long timePassed = 0;

        if ((startTime != -1) && (currentCycle < maxCycles)) {
            // Moves the start forward by one cycle length per finished cycle, so timePassed is the
            // offset within the current cycle.
            timePassed = (System.currentTimeMillis() - (totalDuration * currentCycle)) - startTime;

            if (breathingSteps != null) {
                for (int t = 0; t < breathingSteps.length; t++) {
                    // Step ranges are half-open, [start, end), so exactly one step matches any
                    // offset inside the cycle.
                    if (timePassed >= breathingSteps[t].getStartTime() && timePassed < breathingSteps[t].getEndTime()) {
                        stepIndex = t;

                        float stepProgress = (float) (timePassed - breathingSteps[t].getStartTime()) / (breathingSteps[t].getEndTime() - breathingSteps[t].getStartTime());

                        // Whole seconds in this step, counted down as the step progresses
                        double temp = (breathingSteps[t].getEndTime() - breathingSteps[t].getStartTime()) / 1000;
                        // Counts down whole seconds. For a 4000 ms step, temp is 4: at 10%
                        // progress ceil(0.4)=1 gives 4, and at 90% ceil(3.6)=4 gives 1. The
                        // division is done on longs, so fractional seconds are dropped.
                        number = ((int) (temp - Math.ceil(temp * stepProgress)) + 1);
                        currentSubtitle = breathingSteps[t].label;
                    }
                }
            }

            // A frame past the cycle length ends that cycle. The listener is called from the
            // drawing pass with the new count, and this frame draws from offset 0.
            if (timePassed > totalDuration) {
                ++currentCycle;

                if (onCycleChangedListener != null) {
                    onCycleChangedListener.onCycleChanged(currentCycle);
                }

                timePassed = 0;
            }
        }

        if (breathingSteps != null) {
            // When not running, stepIndex is 0 and timePassed is 0, so the first step is drawn at
            // its start.
            long startTime = breathingSteps[stepIndex].getStartTime();
            long endTime = breathingSteps[stepIndex].getEndTime();

            int nextIndex = stepIndex + 1;
            // The last step blends toward the first step's colours, so the gradient loops across
            // cycles.
            nextIndex = ((nextIndex >= breathingSteps.length) ? 0 : nextIndex);

            int[] startGradientColours = breathingSteps[stepIndex].getGradientColours();
            int[] endGradientColours = breathingSteps[nextIndex].getGradientColours();
            // From here on, timePassed is relative to the current step's start.
            timePassed = timePassed - startTime;

            float startSize = breathingSteps[stepIndex].getStartSize();
            float endSize = breathingSteps[stepIndex].getEndSize();
            float scale = endSize;

            // A growing step scales from 0 to 1 and a shrinking one from 1 to 0 over the step. If
            // the two sizes are equal, the scale holds at endSize. The sizes are only compared
            // here, except in that equal case.
            if (startSize != endSize) {
                scale = (float) timePassed / (endTime - startTime);

                if (startSize > endSize) {
                    scale = 1 - scale;
                }
            }

            scale = Math.min(1, Math.max(0, scale));

            // Setup gradient
            float percent = (float) timePassed / (endTime - startTime);

            // Each step's gradient array must have at least two colours. Both ends are blended
            // toward the next step by the same fraction.
            int colours[] = {
                    ColourUtils.blendColour(startGradientColours[0], endGradientColours[0], percent),
                    ColourUtils.blendColour(startGradientColours[1], endGradientColours[1], percent)
            };

            // The gradient spans circleRect as it stands before this frame resizes it below.
            LinearGradient linearGradient = new LinearGradient(
                    circleRect.left,
                    circleRect.top,
                    circleRect.right,
                    circleRect.bottom,
                    colours,
                    new float[]{0, 1},
                    Shader.TileMode.CLAMP);
            circlePaint.setShader(linearGradient);

            float visWidth = Math.min(canvas.getWidth(), canvas.getHeight());
            float range = (100 - (scale * (minimumScale * 100))) / 100;

            // The diameter runs from 0.6 to 0.84 of the smaller side. For a 1000 px side, scale 0
            // gives range 1 and 600 px; scale 1 gives range 0.4 and 1000 − 400×0.4 = 840 px.
            float diameter = visWidth - (visWidth * maximumScale - minimumScale * visWidth) * range;

            circleRect.top = (canvas.getHeight() - diameter) / 2;
            circleRect.bottom = circleRect.top + diameter;
            circleRect.left = (canvas.getWidth() - diameter) / 2;
            circleRect.right = circleRect.left + diameter;

            canvas.drawOval(circleRect, circlePaint);
            canvas.drawOval(circleRect, circleStrokePaint);

            float radius = (diameter / 2);
            // The fixed dot at the top (angle −π/2) marks the cycle start. Angles grow clockwise
            // on screen because y points down.
            drawOrbit(canvas, radius, -Math.PI / 2);

            for (int t = 0; t < breathingSteps.length; t++) {
                // After setSteps, duration holds each step's end offset, so these dots mark where
                // each step ends around the circle.
                drawOrbit(canvas, radius, ((2 * Math.PI) * ((double) breathingSteps[t].duration / totalDuration)) - (Math.PI / 2));
            }

            // The step's start is added back, so the indicator travels around the whole cycle.
            drawIndicator(canvas, radius, ((2 * Math.PI) * ((double) (timePassed + startTime) / totalDuration)) - (Math.PI / 2));

            int yOffset, xOffset;

            // A number is only set while a step is running. Otherwise the finished title or the
            // play prompt is drawn.
            if (number >= 0) {
                String text = String.valueOf(number);
                numberPaint.getTextBounds(text, 0, text.length(), textMeasureRect);

                xOffset = canvas.getWidth() / 2;
                int numberHeight = textMeasureRect.bottom - textMeasureRect.top;
                // Centres the number vertically using its measured height together with the font
                // ascent and descent. It is then raised by half the subtitle height, and the
                // subtitle is placed below it.
                yOffset = (int) (canvas.getHeight() / 2 - ((numberHeight + numberPaint.getFontMetrics().ascent - numberPaint.getFontMetrics().descent) / 2f));

                subtitlePaint.getTextBounds(currentSubtitle, 0, currentSubtitle.length(), textMeasureRect);

                int subtitleHeight = textMeasureRect.bottom - textMeasureRect.top;
                int subtitleYOffset = canvas.getHeight() / 2 - (int) ((subtitleHeight + subtitlePaint.getFontMetrics().ascent - subtitlePaint.getFontMetrics().descent) / 2f);
                int halfSubtitleHeight = subtitleHeight / 2;

                canvas.drawText(currentSubtitle, xOffset, subtitleYOffset + (numberHeight - halfSubtitleHeight), subtitlePaint);
                canvas.drawText(String.valueOf(number), xOffset, yOffset - halfSubtitleHeight, numberPaint);
            } else if (currentCycle >= maxCycles) {
                // Measures the upper-cased title using the original string's length.
                finishPaint.getTextBounds(finishedTitle.toUpperCase(), 0, finishedTitle.length(), textMeasureRect);

                xOffset = getWidth() / 2;
                // Vertical position is based on the width, which matches the height because
                // onMeasure makes the view square.
                yOffset = getWidth() / 2 - (((int) (textMeasureRect.bottom - textMeasureRect.top + finishPaint.getFontMetrics().ascent - finishPaint.getFontMetrics().descent)) / 2);

                canvas.drawText(finishedTitle.toUpperCase(), xOffset, yOffset, finishPaint);
            } else if (currentCycle == 0) {
                // The play icon is a square a quarter of the circle's diameter, centred in the
                // circle, with the start caption drawn just below it.
                float playWidth = diameter / 4f;

                drawableRect.top = (int) (circleRect.top + ((diameter - playWidth) / 2f));
                drawableRect.bottom = (int) (drawableRect.top + playWidth);
                drawableRect.left = (int) (circleRect.left + ((diameter - playWidth) / 2f));
                drawableRect.right = (int) (drawableRect.left + playWidth);

                playDrawable.setBounds(drawableRect);
                playDrawable.draw(canvas);

                subtitlePaint.getTextBounds(start, 0, start.length(), textMeasureRect);

                xOffset = canvas.getWidth() / 2;
                yOffset = drawableRect.bottom - (int) ((textMeasureRect.bottom - textMeasureRect.top + subtitlePaint.getFontMetrics().ascent - subtitlePaint.getFontMetrics().descent) / 2f);

                canvas.drawText(start, xOffset, (int) (yOffset + ((textMeasureRect.bottom - textMeasureRect.top) * 1.2d)), subtitlePaint);
            }
        }
    }

    @Override
    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        // Removing first keeps re-attaching from starting a second 20 ms chain alongside the one
        // posted in setupView.
        handler.removeCallbacks(tickRunnable);
        handler.post(tickRunnable);
    }

    @Override
    protected void onDetachedFromWindow()
    {
        // Stops the redraw loop while detached; onAttachedToWindow starts it again.
        handler.removeCallbacks(tickRunnable);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // Sizes are compared, an unspecified side counting as unbounded, so the square fits the
        // smaller side.
        int widthSize = ViewUtils.getMeasureSpecLimit(widthMeasureSpec);
        int heightSize = ViewUtils.getMeasureSpecLimit(heightMeasureSpec);
        // The smaller side's original spec is passed for both dimensions, so the view measures as
        // a square.
        int smaller = widthSize < heightSize ? widthMeasureSpec : heightMeasureSpec;

        super.onMeasure(smaller, smaller);
    }

    public void setMaxCycles(int maxCycles)
    {
        // Also used by isRunning and onDraw, so changing it mid-run moves the finish point.
        this.maxCycles = maxCycles;
    }

    public void setOnCycleChangedListener(OnCycleChangedListener onCycleChangedListener)
    {
        this.onCycleChangedListener = onCycleChangedListener;
    }

    public void setSteps(BreathingStep[] breathingSteps)
    {
        // The steps are stored without copying, and their timing fields are written in place.
        this.breathingSteps = breathingSteps;
        this.totalDuration = 0;

        if (this.breathingSteps != null) {
            for (int t = 0, temp; t < this.breathingSteps.length; t++) {
                // Lays the steps end to end. Durations 4000, 7000 and 8000 give start/end times
                // 0/4000, 4000/11000 and 11000/19000, with totalDuration 19000.
                this.breathingSteps[t].setStartTime(this.totalDuration);

                temp = (int) this.totalDuration;
                this.totalDuration += this.breathingSteps[t].duration;
                this.breathingSteps[t].setEndTime(this.totalDuration);
                // duration becomes the step's end offset, which onDraw uses to place the boundary
                // dots: 4000, 11000 and 19000 in the example.
                this.breathingSteps[t].duration += temp;
            }
        }
    }

    public void start()
    {
        currentCycle = 0;
        startTime = System.currentTimeMillis();
        // endTime is when all maxCycles cycles would finish, given the current steps.
        endTime = startTime + (totalDuration * maxCycles);
    }

    public void stop()
    {
        // Using −1 as startTime makes isRunning false and freezes onDraw at the first step.
        // currentCycle is left as it is, which decides whether the play prompt or the finished
        // title shows.
        startTime = -1;
        endTime = -1;
    }

    /**
     * Notified from onDraw each time a cycle ends, with the number of cycles finished so far.
     */
    public abstract static class OnCycleChangedListener
    {
        public abstract void onCycleChanged(int cycle);
    }

    /**
     * A single timed phase of the cycle, in milliseconds, with its label, gradient colours and
     * grow or shrink direction. setSteps fills in its start and end offsets.
     */
    public static class BreathingStep
    {
        /**
         * Holds the step's length as given, until setSteps replaces it with the step's end offset
         * within the cycle.
         */
        private int         duration;
        private String      label;
        private int[]       gradientColours;
        private float       startSize, endSize;
        private long        endTime, startTime;

        public BreathingStep(int duration, String label, int[] gradientColours, float startSize, float endSize)
        {
            this.duration = duration;
            this.label = label;
            this.gradientColours = gradientColours;
            this.startSize = startSize;
            this.endSize = endSize;
        }

        public int getDuration()
        {
            return duration;
        }

        public float getEndSize()
        {
            return endSize;
        }

        public long getEndTime()
        {
            return endTime;
        }

        public int[] getGradientColours()
        {
            return gradientColours;
        }

        public String getLabel()
        {
            return label;
        }

        public float getStartSize()
        {
            return startSize;
        }

        public long getStartTime()
        {
            return startTime;
        }

        public void setEndTime(long endTime)
        {
            this.endTime = endTime;
        }

        public void setStartTime(long startTime)
        {
            this.startTime = startTime;
        }
    }
}
