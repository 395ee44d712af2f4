/*
 * Animates a filled circle, centred in the view, that grows from a minimum to a maximum diameter
 * and shrinks back again. Both sizes are percentages of the view's shorter side. A main-thread
 * Handler runs tickRunnable every 20 ms; each tick requests a redraw and advances position,
 * flipping isGrowing and resetting position when it reaches duration. onDraw turns
 * position/duration into a diameter for the current phase. Attaching restarts the tick chain and
 * detaching stops it.
 */
package com.renlemex.renlemex.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import com.renlemex.renlemex.R;

public class GraduallySizingCircleView extends View
{

  private Paint circlePaint;
  private RectF circleRect;

  private Handler handler;

  private final int UPDATE_STEP_DURATON = 20;
  private int circleColour = Color.GRAY;
  /**
   * Percentages of the shorter canvas side; the circle's diameter moves between these two values.
   */
  private float maxSizeAsPercent = 90;
  private float minSizeAsPercent = 40;
  /**
   * Length in milliseconds of one grow or shrink phase; position counts the elapsed milliseconds
   * within the current phase.
   */
  private long duration = 7000;
  private long position = 0;

  private boolean isGrowing = true;


  public GraduallySizingCircleView(final Context context)
  {
    super(context);

    this.init(context, null);
  }


  public GraduallySizingCircleView(final Context context,
                                   final AttributeSet attributeSet)
  {
    super(context, attributeSet);

    this.init(context, attributeSet);
  }


  public GraduallySizingCircleView(final Context context,
                                   final AttributeSet attributeSet,
                                   final int defStyle)
  {
    super(context, attributeSet, defStyle);

    this.init(context, attributeSet);
  }


  private void init(final Context context, final AttributeSet attributeSet)
  {
    // tickRunnable is a field initializer, so it is already set when the constructor reaches this.
    // From construction until the view is detached, the runnable reposts itself every tick; it is
    // started again when the view is attached.
    this.handler = new Handler(context.getMainLooper());
    this.handler.post(this.tickRunnable);

    if (attributeSet != null)
    {
      final TypedArray attr = context.obtainStyledAttributes(attributeSet, R.styleable.GraduallySizingCircleView);

      this.circleColour = attr.getColor(0, this.circleColour);

      this.maxSizeAsPercent = attr.getFloat(1, this.maxSizeAsPercent);
      this.minSizeAsPercent = attr.getFloat(2, this.minSizeAsPercent);

      // getInteger takes an int default, so the long duration is narrowed for the call.
      this.duration = attr.getInteger(3, (int) this.duration);

      attr.recycle();
    }

    // The paint is built from circleColour, so it must come after the attribute read above.
    this.setupColourRect();

    this.circleRect = new RectF();
  }


  private void setupColourRect()
  {
    this.circlePaint = new Paint();
    this.circlePaint.setColor(this.circleColour);
    this.circlePaint.setStyle(Paint.Style.FILL);
    this.circlePaint.setAntiAlias(true);
  }


  public int getCircleColour()
  {
    return circleColour;
  }

  public long getDuration()
  {
    return duration;
  }

  public float getMaxSizeAsPercent()
  {
    return maxSizeAsPercent;
  }

  public float getMinSizeAsPercent()
  {
    return minSizeAsPercent;
  }


  @Override
  protected void onDraw(Canvas canvas)
  {
    super.onDraw(canvas);

    int width = canvas.getWidth();
    int height = canvas.getHeight();

    int biggestSize = Math.min(width, height);
    float legDist = (float) this.position / this.duration;


    float startParamSize;
    float endParamSize;

    if ( this.isGrowing )
    {
      startParamSize = (this.maxSizeAsPercent / 100) * biggestSize;
      endParamSize = (this.minSizeAsPercent / 100) * biggestSize;
    }
    else
    {
      startParamSize = (this.minSizeAsPercent / 100) * biggestSize;
      endParamSize = (this.maxSizeAsPercent / 100) * biggestSize;
    }


    float maxRadius = Math.max(startParamSize, endParamSize);
    float minRadius = Math.min(startParamSize, endParamSize);

    // Example: on a 400x300 canvas with the defaults, the shorter side is 300, so the sizes are
    // 120 and 270 and totalDist is 150.
    float totalDist = maxRadius - minRadius;


    float dist = legDist * totalDist;
    float sizeAdjustedForGrowing;

    if ( startParamSize < endParamSize )
    {
      // Shrinking phase: count down from the larger size
      sizeAdjustedForGrowing = totalDist - dist;
    }
    else
    {
      // While growing, the size climbs from the smaller size. Halfway through a 7000 ms phase
      // (position 3500), dist is 75, giving a diameter of 195.
      sizeAdjustedForGrowing = dist;
    }

    float circleSize = minRadius + sizeAdjustedForGrowing;

    // circleSize is the full width and height of the oval, and half of the leftover space goes on
    // each side to centre it.
    this.circleRect.left = (canvas.getWidth() - circleSize) / 2;
    this.circleRect.right = this.circleRect.left + circleSize;

    this.circleRect.top = (canvas.getHeight() - circleSize) / 2;
    this.circleRect.bottom = this.circleRect.top + circleSize;

    canvas.drawOval(this.circleRect, this.circlePaint);
  }


  /**
   * Rebuilds the paint so the new colour shows at the next tick's redraw. The other setters only
   * store their value, which takes effect the same way.
   */
  public void setCircleColour(int circleColour)
  {
    this.circleColour = circleColour;

    this.setupColourRect();
  }


  public void setDuration(long duration)
  {
    this.duration = duration;
  }


  public void setMaxSizeAsPercent(float maxSizeAsPercent)
  {
    this.maxSizeAsPercent = maxSizeAsPercent;
  }

  public void setMinSizeAsPercent(float minSizeAsPercent)
  {
    this.minSizeAsPercent = minSizeAsPercent;
  }


  @Override
  protected void onAttachedToWindow()
  {
    super.onAttachedToWindow();

    // Removing first keeps a single chain running. Without it, the chain started in init and this
    // one would both repost, ticking twice as often.
    this.handler.removeCallbacks(this.tickRunnable);
    this.handler.post(this.tickRunnable);
  }


  @Override
  protected void onDetachedFromWindow()
  {
    this.handler.removeCallbacks(this.tickRunnable);

    super.onDetachedFromWindow();
  }

  /**
   * Ticker runnable
   *
   * Specifies the code that will be repeatedly called in order to provide
   * the timed update functionality for the sizing circle.
   */
  private Runnable tickRunnable = new Runnable()
  {
    @Override
    public void run()
    {
      invalidate();

      position += UPDATE_STEP_DURATON;

      // With a duration of 0 or less this test passes on every tick, so the direction flips every
      // 20 ms.
      if (position >= duration)
      {
        isGrowing = !isGrowing;
        position = 0;
      }

      // Reposting itself keeps the animation going until onDetachedFromWindow removes it.
      handler.postDelayed(this, UPDATE_STEP_DURATON);
    }
  };

}
