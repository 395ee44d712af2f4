/*
 * Draws a pie chart: a white disc sized to the shorter side of the canvas, then one coloured slice
 * per PieData entry, each outlined in white and labelled with its value when the label fits.
 * setData stores the entries and sums their values into valueTotal, which onDraw divides by to get
 * each slice's share. setData does not itself request a redraw. Slices start at the top and run
 * clockwise in array order.
 */
package com.renlemex.renlemex.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import androidx.core.content.res.ResourcesCompat;

import com.renlemex.renlemex.R;

import java.text.DecimalFormat;

public class PieChartView extends View
{

  private Paint circlePaint, slicePaint, strokePaint, labelPaint;
  private RectF circleRect;

  private PieData[] data;

  private Rect textBounds = new Rect();
  private double valueTotal = 0;

  /**
   * The pattern "0" prints values rounded to whole numbers, with no decimal places.
   */
  private DecimalFormat format = new DecimalFormat("0");


  public PieChartView(final Context context)
  {
    super(context);

    this.setupView(context, null);
  }


  public PieChartView(final Context context, final AttributeSet attrs)
  {
    super(context, attrs);

    this.setupView(context, attrs);
  }


  public PieChartView(final Context context, final AttributeSet attrs, final int styleDef)
  {
    super(context, attrs, styleDef);

    this.setupView(context, attrs);
  }


  private void setupView(final Context context, final AttributeSet attrs)
  {
    final int strokeWidth = context.getResources().getDimensionPixelSize(R.dimen.common_stroke_size);

    this.circleRect = new RectF();
    this.circlePaint = new Paint();
    this.circlePaint.setStyle(Paint.Style.FILL);
    this.circlePaint.setAntiAlias(true);

    this.slicePaint = new Paint();
    this.slicePaint.setStyle(Paint.Style.FILL);
    this.slicePaint.setAntiAlias(true);

    this.strokePaint = new Paint();
    this.strokePaint.setStrokeWidth(strokeWidth);
    this.strokePaint.setColor(Color.WHITE);
    this.strokePaint.setStyle(Paint.Style.STROKE);
    this.strokePaint.setAntiAlias(true);

    this.labelPaint = new Paint();
    this.labelPaint.setColor(Color.WHITE);
    this.labelPaint.setTypeface(ResourcesCompat.getFont(context, R.font.barlowcondensed_bold));
    this.labelPaint.setAntiAlias(true);
    this.labelPaint.setTextAlign(Paint.Align.CENTER);
    this.labelPaint.setTextSize(this.getResources().getDimensionPixelSize(R.dimen.text_caption));
  }


  public PieData[] getData()
  {
    return data;
  }


  @Override
  protected void onDraw(Canvas canvas)
  {
    super.onDraw(canvas);

    // The disc's bounding square uses the shorter side and is centred. On a 300x200 canvas it is
    // 200 wide, running from x 50 to 250 and from y 0 to 200.
    int size = Math.min(canvas.getHeight(), canvas.getWidth());
    int radius = size / 2;

    this.circleRect.left = (canvas.getWidth() / 2) - radius;
    this.circleRect.right = this.circleRect.left + size;

    this.circleRect.top = (canvas.getHeight() / 2) - radius;
    this.circleRect.bottom = this.circleRect.top + size;

    this.circlePaint.setColor(Color.WHITE);

    canvas.drawArc(this.circleRect, 0, 360, true, this.circlePaint);

    // Half the radius; the label-room test below measures each slice's chord at this distance from
    // the centre.
    float innerDist = radius / 2.0F;

    // Debugging position info
    Log.d("PIECHART", "Circle Size: " + size);

    if ( this.data == null )
      return;

    // -90 degrees is the top of the circle. endAngle holds the previous slice's sweep, so adding
    // it moves the start to where that slice ended.
    float startAngle = -90;
    float endAngle = 0;

    for (int i = 0; i < this.data.length; i++)
    {
      double angleDist = (this.data[i].getValue() / this.valueTotal);

      startAngle += endAngle;
      // Example: values 1 and 3 give a total of 4. The first slice starts at -90 with a sweep of
      // 90, and the second starts at 0 with a sweep of 270.
      endAngle = (float) (360 * angleDist);

      Log.d("PIECHART", "Piece " + i + " :: Start Angle: " + startAngle + " :: End Angle: " + endAngle + " :: " + angleDist + "%");

      this.circlePaint.setColor(this.data[i].getColour());
      this.strokePaint.setColor(Color.WHITE);

      canvas.drawArc(this.circleRect, startAngle, endAngle, true, this.circlePaint);
      // Drawing the white outline after the fill separates neighbouring slices.
      canvas.drawArc(this.circleRect, startAngle, endAngle, true, this.strokePaint);

      float labelAngle = startAngle + (endAngle / 2);

      // The label sits at the slice's middle angle, radius/1.7 from the centre. With Align.CENTER,
      // centreX is the text's horizontal midpoint and centreY is its baseline.
      float centreX = (float) ((canvas.getWidth() / 2) + Math.cos(Math.toRadians(labelAngle)) * (radius / 1.7));
      float centreY = (float) ((canvas.getHeight() / 2) + Math.sin(Math.toRadians(labelAngle)) * (radius / 1.7));

      float startX = (float) ((canvas.getWidth() / 2) + Math.cos(Math.toRadians(startAngle)) * innerDist);
      float startY = (float) ((canvas.getHeight() / 2) + Math.sin(Math.toRadians(startAngle)) * innerDist);

      float endX = (float) ((canvas.getWidth() / 2) + Math.cos(Math.toRadians(startAngle + endAngle)) * innerDist);
      float endY = (float) ((canvas.getHeight() / 2) + Math.sin(Math.toRadians(startAngle + endAngle)) * innerDist);

      float xDifSqrd = (endX - startX) * (endX - startX);
      float yDifSqrd = (endY - startY) * (endY - startY);

      // Straight-line distance between the slice's two edges at innerDist. For a 90 degree slice
      // with radius 100 it is about 70.7, that is 50 times the square root of 2.
      double arcDist = Math.sqrt((double) xDifSqrd + yDifSqrd);


      Log.d("PIECHART", "Label Angle: " + labelAngle + " :: Centre X: " + centreX + " :: Centre Y: " + centreY);

      final String label = this.format.format(this.data[i].getValue());

      this.labelPaint.getTextBounds(label, 0, label.length(), this.textBounds);

      int height = this.textBounds.bottom - this.textBounds.top;
      int width = this.textBounds.right - this.textBounds.left;

      // Doubling the text bounds leaves a margin, so a label is drawn only when twice its width
      // and twice its height are both under the chord. A 20x10 label becomes 40x20 and fits a 70.7
      // chord.
      width *= 2;
      height *= 2;

      Log.d("PIECHART", "Angle Distance: " + arcDist + " :: W: " + width + " :: H: " + height);

      if ((width < arcDist) && (height < arcDist))
        canvas.drawText(label, centreX, centreY, this.labelPaint);
    }
  }


  /**
   * The array is kept by reference and the total is reset and recomputed here. A null array leaves
   * the total at 0, and onDraw then draws only the white disc.
   */
  public void setData(final PieData[] data)
  {
    this.data = data;
    this.valueTotal = 0;

    if ( this.data == null )
      return;

    for(int i = 0; i < this.data.length; i++)
      this.valueTotal += this.data[i].getValue();
  }


  /**
   * Holds one slice's value and colour, both set only by the constructor. Values are only summed
   * and divided, so any consistent scale works.
   */
  public static class PieData
  {
    private int colour;
    private double value;


    public PieData(final double value, final int colour)
    {
      this.value = value;
      this.colour = colour;
    }


    public int getColour()
    {
      return this.colour;
    }


    public double getValue()
    {
      return this.value;
    }
  }
}
