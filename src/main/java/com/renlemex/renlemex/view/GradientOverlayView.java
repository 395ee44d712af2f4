/*
 * Draws an optional drawable stretched over the whole view, then fills the view with a linear
 * gradient blended onto it. setupView runs once from every constructor: it reads the XML
 * attributes, builds a two- or three-stop colour array and prepares a blending paint. onDraw then
 * sizes the drawable and a fresh gradient shader to the canvas on each draw.
 */
package com.renlemex.renlemex.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import com.renlemex.renlemex.R;

public class GradientOverlayView extends View
{

  private Drawable drawable;

  private LinearGradient gradient;

  private Paint drawablePaint;

  private int gradientStart, gradientCentre, gradientEnd;
  private double gradientWidth, gradientHeight;


  private int[] colourArray = new int[0];

  private Rect clipBounds = new Rect();


  public GradientOverlayView(final Context context)
  {
    super(context);

    this.setupView(context, null);
  }


  public GradientOverlayView(final Context context,
                             final AttributeSet attributes)
  {
    super(context, attributes);

    this.setupView(context, attributes);
  }


  public GradientOverlayView(final Context context,
                             final AttributeSet attributes,
                             final int styleDef)
  {
    super(context, attributes, styleDef);

    this.setupView(context, attributes);
  }


  private void setupView(final Context context, final AttributeSet attributes)
  {
    if (attributes != null)
    {
      final TypedArray attrArray = context.obtainStyledAttributes(attributes, R.styleable.GradientOverlayView, 0, 0);

      // Attributes are read by styleable index. A missing colour gives 0 and a missing dimension
      // gives -1, which onDraw reads as "use the canvas size".
      this.drawable = attrArray.getDrawable(5);
      this.gradientStart = attrArray.getColor(3, 0);
      this.gradientCentre = attrArray.getColor(0, 0);
      this.gradientEnd = attrArray.getColor(1, 0);
      this.gradientHeight = attrArray.getDimension(2, -1);
      this.gradientWidth = attrArray.getDimension(4, -1);

      attrArray.recycle();
    }

    // A centre colour of 0 counts as absent, so a fully transparent centre stop cannot be
    // requested and the gradient runs straight from start to end.
    if (this.gradientCentre != 0)
    {
      this.colourArray = new int[3];

      this.colourArray[0] = this.gradientStart;
      this.colourArray[1] = this.gradientCentre;
      this.colourArray[2] = this.gradientEnd;
    }
    else
    {
      this.colourArray = new int[2];

      this.colourArray[0] = this.gradientStart;
      this.colourArray[1] = this.gradientEnd;
    }

    this.drawablePaint = new Paint();
    this.drawablePaint.setFilterBitmap(true);
    this.drawablePaint.setAntiAlias(true);
    // LIGHTEN keeps the lighter of gradient and drawable for each channel; SCREEN is the blend
    // used on older platforms.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
      this.drawablePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.LIGHTEN));
    else
      this.drawablePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SCREEN));
  }


  @Override
  protected void onDraw(Canvas canvas)
  {
    super.onDraw(canvas);

    canvas.drawColor(Color.TRANSPARENT);

    this.clipBounds.left = 0;
    this.clipBounds.right = canvas.getWidth();
    this.clipBounds.top = 0;
    this.clipBounds.bottom = canvas.getHeight();

    if (this.drawable != null)
    {
      this.drawable.setBounds(this.clipBounds);
      this.drawable.draw(canvas);
    }

    // Once a negative size is replaced here by the canvas width or height, that value is kept for
    // later draws.
    if (this.gradientWidth < 0)
      this.gradientWidth = this.clipBounds.width();

    if (this.gradientHeight < 0)
      this.gradientHeight = this.clipBounds.height();

    // The gradient runs from the top-left corner to (width, height). With both sizes defaulted on
    // a 200x100 view it runs diagonally to the bottom-right corner, and CLAMP extends the end
    // colours past that point.
    this.gradient = new LinearGradient(0, 0, (int) this.gradientWidth, (int) this.gradientHeight, this.colourArray, null, Shader.TileMode.CLAMP);

    this.drawablePaint.setShader(this.gradient);

    canvas.drawRect(this.clipBounds, drawablePaint);
  }
}
